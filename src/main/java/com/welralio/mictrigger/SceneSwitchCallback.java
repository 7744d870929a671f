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
  public final List firstItems;
  public final List secondItems;
  public final boolean muted;
  public final boolean force;

  public SceneSwitchCallback(
      ObsController owner,
      String sceneName, ArrayList f, ArrayList s, boolean muted,
      boolean force
  ) {
    this.owner = owner;
    this.sceneName = sceneName;
    this.firstItems = f;
    this.secondItems = s;
    this.muted = muted;
    this.force = force;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void accept(Object response) {
    ObsController cli = owner;
    String sceneName = this.sceneName;
    List f = firstItems;
    List s = secondItems;
    boolean muted = this.muted;
    boolean force = this.force;
    SetCurrentProgramSceneResponse resp
        = (SetCurrentProgramSceneResponse)response;
    if (resp != null && resp.isSuccessful()) {
      // Switching to a different scene clears sceneItemEnabled; a repeat of the same scene, or an
      // empty name, which stands for the program scene, keeps it.
      if (sceneName.length() > 0 && !sceneName.equals(
          cli.programSceneName
          )) {
        cli.programSceneName = sceneName;
        cli.sceneItemEnabled.clear();
      }
      if (sceneName.length() <= 0) {
        sceneName = cli.programSceneName;
      }
      // The s list is applied with false before the f list with true, so an item present in both
      // gets the true call last.
      cli.setSceneItemsEnabled(
          force, sceneName, s, false, muted
      );
      cli.setSceneItemsEnabled(
          force, sceneName, f, true, muted
      );
    }
  }

}
