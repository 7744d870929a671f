/*
 * Consumer for the response to an OBS set-scene-item-enabled request. It records the item's new
 * visibility in the controller's sceneItemEnabled map as 1 or 0, keyed by item id. The map is
 * written only when the response succeeded and the enabled flag given at construction is true.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.sceneitems.SetSceneItemEnabledResponse;

import java.util.function.Consumer;

public final class SceneItemEnabledCallback implements Consumer {
    public final ObsController target;
    public final boolean enabled;
    public final int sceneItemId;
    public final boolean visible;

    public SceneItemEnabledCallback(ObsController controller,
                                    boolean enabled,
                                    int sceneItemId,
                                    boolean visible,
                                    String sceneName,
                                    String sceneItemSource) {
        this.target = controller;
        this.enabled = enabled;
        this.sceneItemId = sceneItemId;
        this.visible = visible;
    }

    @Override
    public final void accept(Object response) {
        // A null response or a failed request leaves the map unchanged; for example, enabled true
        // and visible false stores 0 for the item id.
        RequestResponse result = (SetSceneItemEnabledResponse) response;
        if (result != null && result.isSuccessful() && enabled) {
            target.sceneItemEnabled.put(sceneItemId, visible ? 1 : 0);
        }
    }
}
