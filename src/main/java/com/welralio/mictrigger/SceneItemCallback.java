/*
 * Receives a GetSceneItemList response and reports the scene's source names to an ObsObserver
 * through onSourceNames. A failed response, an empty list, or a list holding only null entries
 * each report null.
 */
package com.welralio.mictrigger;

import android.util.SparseArray;

import io.obswebsocket.community.client.message.response.sceneitems.GetSceneItemListResponse;
import io.obswebsocket.community.client.model.SceneItem;

import java.util.List;
import java.util.function.Consumer;

// Continuation for a GetSceneItemList request: builds a sparse
// <sceneItemIndex, sourceName> map and hands it to the callback, or null when
// the request failed or returned no items.
public final class SceneItemCallback implements Consumer {
    public final ObsController.ObsObserver callback;

    public SceneItemCallback(ObsController.ObsObserver sceneCallback, String sceneName) {
        this.callback = sceneCallback;
    }

    @Override
    public final void accept(Object obj) {
        GetSceneItemListResponse response = (GetSceneItemListResponse) obj;
        SparseArray items = null;
        if (response == null || !response.isSuccessful()) {
            if (callback != null) {
                callback.onSourceNames(null);
            }
            return;
        }
        List<SceneItem> sceneItems = response.getSceneItems();
        if (sceneItems == null || sceneItems.size() <= 0) {
            if (callback != null) {
                callback.onSourceNames(null);
            }
            return;
        }
        items = new SparseArray();
        // Null entries are skipped; two items with the same index keep the name seen last, since
        // put overwrites.
        for (SceneItem sceneItem : sceneItems) {
            if (sceneItem == null) {
                continue;
            }
            items.put(sceneItem.getSceneItemIndex(), sceneItem.getSourceName());
        }
        // Every entry can be null, leaving the map empty, so the size is checked again.
        if (items.size() > 0) {
            callback.onSourceNames(items);
        } else {
            callback.onSourceNames(null);
        }
    }
}
