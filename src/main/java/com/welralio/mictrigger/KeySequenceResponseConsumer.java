package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.response.general.TriggerHotkeyByKeySequenceResponse;

import java.util.function.Consumer;

public final class KeySequenceResponseConsumer implements Consumer {
    public final int variant;
    public KeySequenceResponseConsumer(final int variant) {
        this.variant = variant;
    } // KeySequenceResponseConsumer ()
    @Override // Consumer
    public final void accept(final Object o) {
        // Every variant expects a TriggerHotkeyByKeySequenceResponse. A mismatch throws
        // ClassCastException; otherwise the result is dropped.
        switch (this.variant) {
            default: {
                final TriggerHotkeyByKeySequenceResponse response = (TriggerHotkeyByKeySequenceResponse) o;
                return;
            }
        }
    } // accept ()
} // KeySequenceResponseConsumer
