package com.welralio.mictrigger;

import android.util.SparseArray;

import io.obswebsocket.community.client.message.response.scenes.GetSceneListResponse;
import io.obswebsocket.community.client.model.Scene;

import java.util.List;
import java.util.function.Consumer;

/**
 * Turns a scene-list response into an index-to-name map for the listener's owner, then optionally
 * requests the items of one scene.
 */
public final class SceneListConsumer implements Consumer {
    public final SceneLoader owner;
    public final SceneLoader.SceneCallback callback;
    public final String sceneName;
    /**
     * The callback is stored as an ObsSceneListener here, which is what makes the cast in accept
     * hold.
     */
    public SceneListConsumer(SceneLoader o, ObsActionView.ObsSceneListener c, String s) {
        owner=o;
        callback=c;
        sceneName=s;
    }
    @Override public final void accept(Object value) {
        SceneLoader loader = owner;
        String name = sceneName;
        GetSceneListResponse response=(GetSceneListResponse) value;
        // A failed, null or empty response leaves the previous sceneNames in place.
        if (response != null && response.isSuccessful()) {
            List<Scene> scenes = response.getScenes();
            if (scenes != null && scenes.size() > 0) {
                SparseArray<String> names = new SparseArray<>();
                for (Scene scene : scenes) {
                    if (scene == null) continue;
                    // Null scenes are skipped. When two scenes share an index, the later one
                    // replaces the earlier name.
                    names.put(scene.getSceneIndex(), scene.getSceneName());
                }
                if (names.size() > 0) {
                    ObsActionView.ObsSceneListener listener = (ObsActionView.ObsSceneListener) callback;
                    listener.owner.sceneNames = names;
                    if (loader.fetchSceneItems) {
                        // fall back to the loader's current scene when none was given
                        if (name == null || name.length() <= 0) name = loader.currentScene;
                        // When neither the given name nor the current scene is set, no item list
                        // is requested.
                        if (name != null && name.length() > 0) {
                            loader.controller.getSceneItemList(name, new SceneItemListConsumer(listener, name));
                        }
                    }
                }
            }
        }
    }
}
