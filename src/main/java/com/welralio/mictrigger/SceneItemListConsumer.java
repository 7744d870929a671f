/*
 * Handles one scene's item list answer from OBS for an ObsController. It records a map from scene
 * item id to source name under the scene's name in sceneItemIdsByScene. When that scene is the
 * current program scene, it clears sceneItemEnabled and sends one enabled query per item, each
 * with a SceneItemEnabledConsumer. A failed or empty answer for the program scene calls
 * onStreamingChanged(false) on the listener.
 */
package com.welralio.mictrigger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.obswebsocket.community.client.message.response.sceneitems.GetSceneItemListResponse;
import io.obswebsocket.community.client.model.SceneItem;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public final class SceneItemListConsumer implements Consumer{
    public final String sceneName;
    public final ObsController owner;

    public SceneItemListConsumer(@NonNull final ObsController owner, @NonNull final String name){
        this.owner = owner;
        this.sceneName = name;
    }

    @Override
    public void accept(@Nullable final Object data){
        final ObsController owner = this.owner;
        final String sceneName = this.sceneName;
        final GetSceneItemListResponse response = (GetSceneItemListResponse)data;
        final List<SceneItem> sceneItems;
        final ObsController.SceneItemMap<String> sourceNames;
        if(response != null && response.isSuccessful() &&
                (sceneItems = response.getSceneItems()) != null && sceneItems.size() > 0){
            sourceNames = new ObsController.SceneItemMap<>();
            for(final SceneItem item : sceneItems){
                if(item == null)
                    continue;
                sourceNames.put(item.getSceneItemId(), item.getSourceName());
            }
            // If every item was null, the map stays empty and the scene's existing entry is not
            // replaced.
            if(sourceNames.size() > 0){
                // The write happens while holding the shared map's monitor.
                synchronized(owner.sceneItemIdsByScene){
                    ((HashMap<String, ObsController.SceneItemMap<String>>)owner.sceneItemIdsByScene).put(sceneName, sourceNames);
                }
            }

            // For the current program scene, query the enabled state of each item;
            // the query for the last item is flagged.
            if(sceneName.equals(owner.programSceneName)){
                // programSceneName is read once into a local, so every query below uses the same
                // scene name.
                final String programSceneNameLocked = owner.programSceneName;
                owner.sceneItemEnabled.clear();
                // The entry is read back from the shared map rather than taken from sourceNames,
                // so it can be null, and then no query is sent.
                final ObsController.SceneItemMap<String> programSourceNames =
                        (ObsController.SceneItemMap<String>)owner.sceneItemIdsByScene.get(programSceneNameLocked);
                if(programSourceNames == null)
                    return;
                for(int i = 0; i < programSourceNames.size(); i++){
                    final int sceneItemId = programSourceNames.keyAt(i);
                    // Only the query for the final key gets lastItem true; with three items,
                    // indices 0 and 1 pass false and index 2 passes true.
                    final boolean lastItem = (i == programSourceNames.size() - 1);
                    owner.remoteController.getSceneItemEnabled(programSceneNameLocked,
                            sceneItemId,
                            new SceneItemEnabledConsumer(owner, sceneItemId, lastItem));
                }
            }
        }
        else{
            if(sceneName.equals(owner.programSceneName) && owner.listener != null)
                owner.listener.onStreamingChanged(false);
        }
    }
}
