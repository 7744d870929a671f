/*
 * Receives the OBS scene list reply, stores the scene names by index on the view reached through
 * the callback, and, when the controller asks for scene items, requests the item list for the
 * given scene or the current program scene. A failed, null or empty reply changes nothing.
 */
package com.welralio.mictrigger;

import android.util.SparseArray;

import io.obswebsocket.community.client.message.response.scenes.GetSceneListResponse;
import io.obswebsocket.community.client.model.Scene;

import java.util.List;
import java.util.function.Consumer;

public final class SceneListConsumer implements Consumer {
    public final ObsController owner;
    public final ObsController.ObsObserver callback;
    public final String sceneName;
    /**
     * The callback must be an ObsActionView.ObsStateListener, which accept casts it to in order to
     * reach the view.
     */
    public SceneListConsumer(ObsController owner, ObsController.ObsObserver callback, String sceneName) {
        this.owner=owner;
        this.callback=callback;
        this.sceneName=sceneName;
    }
    @Override public final void accept(Object value) {
        String name = sceneName;
        GetSceneListResponse response=(GetSceneListResponse) value;
        if (response != null && response.isSuccessful()) {
            List<Scene> scenes = response.getScenes();
            if (scenes != null && scenes.size() > 0) {
                // Keyed by each scene's index from the reply, so the list order does not matter
                // and a repeated index keeps the last name.
                SparseArray<String> names = new SparseArray<>();
                for (Scene scene : scenes) {
                    if (scene == null) continue;
                    names.put(scene.getSceneIndex(), scene.getSceneName());
                }
                // The names replace the view's old ones only when at least one non-null scene was
                // read.
                if (names.size() > 0) {
                    ObsActionView.ObsStateListener listener = (ObsActionView.ObsStateListener) callback;
                    listener.owner.sceneNames = names;
                    if (owner.fetchSceneItems) {
                        // fall back to the loader's current scene when none was given
                        if (name == null || name.length() <= 0) name = owner.programSceneName;
                        if (name != null && name.length() > 0) {
                            // The SceneItemCallback gets the same callback and the resolved name,
                            // so the items reply is tied to this scene.
                            owner.remoteController.getSceneItemList(name, new SceneItemCallback(callback, name));
                        }
                    }
                }
            }
        }
    }
}
