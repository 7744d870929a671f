package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.authentication.Hello;

import java.util.function.Consumer;

// Greeting from OBS hub
public final class HelloConsumer implements Consumer<Hello> {
    /**
     * The OBS greeting is accepted and ignored; nothing is stored.
     */
    @Override // Consumer
    public final void accept(final Hello hello) {
    } // accept ()
} // end
