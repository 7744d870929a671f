package com.welralio.mictrigger;

/**
 * Asks OBS for its scene list on behalf of an action view, if connected.
 */
public final class SceneListRefresher implements Runnable {

    public final ObsActionView actionView;
    public final String sceneName;

    public SceneListRefresher(ObsActionView actionView, String sceneName) {
        this.actionView = actionView;
        this.sceneName = sceneName;
    }

    @Override
    public void run() {
        // The connection and listener are read from the view at run time, not when this task was
        // created.
        final ObsController obs = actionView.obsConnection;
        final ObsController.ObsObserver listener = actionView.obsStateListener;
        // Nothing is requested while disconnected, and no retry is scheduled.
        if (!obs.connected) return;
        obs.remoteController.getSceneList(new SceneListConsumer(obs, listener, sceneName));
    }
}
