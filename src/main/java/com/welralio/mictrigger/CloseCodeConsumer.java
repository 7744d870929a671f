/*
 * Accepts a WebSocket close code and discards it; an argument of another type makes the cast throw
 * ClassCastException.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.WebSocketCloseCode;

import java.util.function.Consumer;

/** Handler that ignores the close code. */
public final class CloseCodeConsumer implements Consumer {
	
    @Override
    public final void accept(Object message) {
        WebSocketCloseCode code = (WebSocketCloseCode) message;
    }
}
