package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.response.scenes.SetCurrentProgramSceneResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Handles the response to a program scene switch; on success it records the scene and applies the
 * two item lists.
 */
public final class SceneSwitchCallback implements Consumer
{
  public final ObsController owner;
  public final String sceneName;
  public final List itemsToEnable;
  public final List itemsToDisable;
  public final boolean matchAll;
  public final boolean ignoreCachedState;

  public SceneSwitchCallback(
      ObsController owner,
      String sceneName, ArrayList itemsToEnable, ArrayList itemsToDisable, boolean matchAll,
      boolean ignoreCachedState
  ) {
    this.owner = owner;
    this.sceneName = sceneName;
    this.itemsToEnable = itemsToEnable;
    this.itemsToDisable = itemsToDisable;
    this.matchAll = matchAll;
    this.ignoreCachedState = ignoreCachedState;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void accept(Object response) {
    String sceneName = this.sceneName;
    SetCurrentProgramSceneResponse resp
        = (SetCurrentProgramSceneResponse)response;
    if (resp != null && resp.isSuccessful()) {
      // Switching to a different scene clears sceneItemEnabled; a repeat of the same scene, or an
      // empty name, which stands for the program scene, keeps it.
      if (sceneName.length() > 0 && !sceneName.equals(
          owner.programSceneName
          )) {
        owner.programSceneName = sceneName;
        owner.sceneItemEnabled.clear();
      }
      if (sceneName.length() <= 0) {
        sceneName = owner.programSceneName;
      }
      // itemsToDisable gets false before itemsToEnable gets true, so an item present in both
      // gets the true call last.
      owner.setSceneItemsEnabled(
          ignoreCachedState, sceneName, itemsToDisable, false, matchAll
      );
      owner.setSceneItemsEnabled(
          ignoreCachedState, sceneName, itemsToEnable, true, matchAll
      );
    }
  }

}
