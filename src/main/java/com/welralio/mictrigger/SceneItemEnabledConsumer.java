package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.response.sceneitems.GetSceneItemEnabledResponse;

import java.util.function.Consumer;

// Callback for a GetSceneItemEnabled request: stores the enabled state (1/0)
// for the scene item and, for the last item of the scene, notifies the
// listener.
public final class SceneItemEnabledConsumer implements Consumer {
    public final ObsController controller;
    public final int sceneItemId;
    public final boolean lastItem;
    public final boolean notify;

    public SceneItemEnabledConsumer(ObsController controller, int sceneItemId, boolean lastItem) {
        this.controller = controller;
        this.sceneItemId = sceneItemId;
        this.lastItem = lastItem;
        // notify is always true here, so only lastItem decides the notification.
        this.notify = true;
    }

    @Override
    public final void accept(Object obj) {
        GetSceneItemEnabledResponse response = (GetSceneItemEnabledResponse) obj;
        // On failure the previously cached value stays.
        if (response != null && response.isSuccessful()) {
            // Stored as 1 or 0 in the map rather than as a boolean.
            int enabledValue = response.getSceneItemEnabled().booleanValue() ? 1 : 0;
            controller.sceneItemEnabled.put(sceneItemId, enabledValue);
        }
        // The listener is notified even when the request failed, as long as lastItem is set.
        if (notify && lastItem && controller.listener != null) {
            controller.listener.onStreamingChanged(true);
        }
    }
}
