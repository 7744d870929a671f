package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponseIndex;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.message.response.stream.GetStreamStatusResponse;

import java.util.function.Consumer;

/**
 * Consumer that dispatches the accepted value by kind to the captured target.
 */
public final class CallbackDispatcher implements Consumer {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind decides how both target and argument are cast, so a kind paired with the wrong target
     * type throws ClassCastException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                // Stream status arrived; record status is requested next.
                final ObsController obs = (ObsController) target;
                final GetStreamStatusResponse response = (GetStreamStatusResponse) value;
                // A null response counts as no active output.
                obs.streaming = (response != null) && response.getOutputActive();
                obs.remoteController.getRecordStatus(new ObsEventConsumer(obs, 2));
                break;
            }
            case 1: {
                AnimazeClient.onResponse((AnimazeClient) target, (AMResponseIndex) value);
                break;
            }
            case 2: {
                // Hotkey responses need no handling.
                break;
            }
            default: {
                // Nothing to do for this callback.
            }
            break;
        }
    }
}
