package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.response.sceneitems.GetSceneItemEnabledResponse;

import java.util.function.Consumer;

// Callback for a GetSceneItemEnabled request: stores the enabled state (1/0)
// for the scene item and, when the captured flag is set, notifies the
// listener.
public final class SceneItemEnabledConsumer implements Consumer {
    public final ObsController sceneCache;
    public final int sceneItemId;
    public final boolean enabledFlag;
    public final boolean notify;

    public SceneItemEnabledConsumer(ObsController sceneLoader, int i, boolean z) {
        this.sceneCache = sceneLoader;
        this.sceneItemId = i;
        this.enabledFlag = z;
        // notify is always true here, so only enabledFlag decides the notification.
        this.notify = true;
    }

    @Override
    public final void accept(Object obj) {
        ObsController sceneCache = this.sceneCache;
        int sceneItemId = this.sceneItemId;
        boolean enabledFlag = this.enabledFlag;
        boolean notify = this.notify;
        GetSceneItemEnabledResponse response = (GetSceneItemEnabledResponse) obj;
        // On failure the previously cached value stays.
        if (response != null && response.isSuccessful()) {
            // Stored as 1 or 0 in the map rather than as a boolean.
            int enabledValue = response.getSceneItemEnabled().booleanValue() ? 1 : 0;
            sceneCache.sceneItemEnabled.put(sceneItemId, enabledValue);
        }
        // The listener is notified even when the request failed, as long as enabledFlag is set.
        if (notify && enabledFlag && sceneCache.listener != null) {
            sceneCache.listener.onStreamingChanged(true);
        }
    }
}
