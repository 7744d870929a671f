/*
 * Consumer for values from the OBS websocket client, with behavior chosen by a kind code. Kind 0
 * tracks stream state changes on the controller and notifies its callback only when the streaming
 * flag actually flips. Any other kind handles a toggle-record response.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.outputs.StreamStateChangedEvent;
import io.obswebsocket.community.client.message.response.record.ToggleRecordResponse;

import java.util.function.Consumer;

public final class ObsEventListener implements Consumer {
    public final int kind;
    public final ObsController owner;

    public ObsEventListener(ObsController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object event) {
        switch (this.kind) {
            case 0: {
                ObsController owner = this.owner;
                if (event != null && event instanceof StreamStateChangedEvent) {
                    boolean isStreaming = ((StreamStateChangedEvent) event).getOutputActive();
                    // Comparing before writing means a repeated event with the same state triggers
                    // no callback. The callback receives the controller's connected flag, not the
                    // new streaming value.
                    if (owner.streaming != isStreaming) {
                        owner.streaming = isStreaming;
                        ObsController.ObsCallback callback = owner.listener;
                        if (callback != null) {
                            callback.onConnectedChanged(owner.connected);
                        }
                    }
                }
                break;
            }
            default: {
                ToggleRecordResponse response = (ToggleRecordResponse) event;
                if (response != null) {
                    response.isSuccessful();
                }
                break;
            }
        }
    }
}
