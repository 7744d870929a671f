/*
 * Dispatches accept calls by kind. For an OBS scene-item-removed event, the scene name goes to the
 * ObsController listener's onSceneSwitched. For an Animaze index response that reports an error,
 * the error message goes to the AnimazeClient listener's onServerError. Other event types, null or
 * successful responses, a missing listener and kinds other than 0 and 1 all end without any call.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponse;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseIndex;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.message.event.sceneitems.SceneItemRemovedEvent;

import java.util.function.Consumer;

/**
 * Consumer with two roles chosen by kind: 0 for OBS scene-item-removed events, 1 for Animaze
 * index responses. owner must match that role.
 */
public final class ObsSceneItemConsumer implements Consumer {
    public final int kind;
    public final Object owner;
    public ObsSceneItemConsumer(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        Object target = this.owner;
        switch (kind) {
            case 0:
                ObsController obsController = (ObsController) target;
                obsController.getClass();
                // A null or differently typed event returns without notifying anyone.
                if (obj != null && obj instanceof SceneItemRemovedEvent) {
                    SceneItemRemovedEvent sceneItemRemovedEvent = (SceneItemRemovedEvent) obj;
                    ObsController.ObsCallback obsCallback = obsController.listener;
                    if (obsCallback != null) {
                        obsCallback.onSceneSwitched(sceneItemRemovedEvent.getSceneName());
                    }
                    return;
                }
                return;
            case 1:
                AnimazeClient animazeClient = (AnimazeClient) target;
                // The cast to AMResponseIndex means kind 1 must only be given index responses, and
                // a successful response is not acted on here.
                AMResponse response = (AMResponseIndex) obj;
                animazeClient.getClass();
                if (response == null || response.isError()) {
                    if (response != null && response.isError()) {
                        AnimazeClient.Listener listener = animazeClient.listener;
                        if (listener != null) {
                            listener.onServerError(response.getErrorMessage());
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
