package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.authentication.Identified;

import java.util.function.Consumer;

/** Handler that ignores the Identified message. */
public final class DisconnectedListener implements Consumer {
	
    @Override
    public final void accept(Object args) {
        // The cast throws ClassCastException for any argument that is not Identified.
        Identified id = (Identified) args;
    }
}
