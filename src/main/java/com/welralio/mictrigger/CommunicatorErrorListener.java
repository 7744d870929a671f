package com.welralio.mictrigger;

import io.obswebsocket.community.client.listener.lifecycle.ReasonThrowable;

import java.util.function.Consumer;

// OBS websocket error consumer; the error is ignored.
public final class CommunicatorErrorListener implements Consumer {
    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException for anything but a ReasonThrowable.
        ReasonThrowable reasonThrowable = (ReasonThrowable) obj;
    }
}
