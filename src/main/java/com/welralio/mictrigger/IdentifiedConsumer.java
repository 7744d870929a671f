/*
 * Accepts an Identified message and discards it; an argument of another type makes the cast throw
 * ClassCastException.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.authentication.Identified;

import java.util.function.Consumer;

/** Handler that ignores the Identified message. */
public final class IdentifiedConsumer implements Consumer {
	
    @Override
    public final void accept(Object message) {
        Identified id = (Identified) message;
    }
}
