/*
 * Handles asynchronous responses according to kind. Kind 0 folds OBS record state events into an
 * ObsController's recording and paused flags. Kind 1 takes a scene list and requests the item list
 * of each scene. Any other kind fills an AnimazeClient's idle name cache. object must be the
 * matching ObsController or AnimazeClient, and every branch lets a null response pass without
 * effect.
 */
package com.welralio.mictrigger;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetIdles;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.message.event.outputs.RecordStateChangedEvent;
import io.obswebsocket.community.client.message.response.scenes.GetSceneListResponse;
import io.obswebsocket.community.client.model.Scene;

import java.util.function.Consumer;

public final class ResponseConsumer implements Consumer{
    public final int kind;
    public final Object object;

    public ResponseConsumer(final int kind, @NonNull final Object object){
        this.kind = kind;
        this.object = object;
    }

    @Override
    public void accept(@Nullable final Object response){
        switch(this.kind){
            case 0:{
                final ObsController controller = (ObsController)this.object;
                if(response instanceof RecordStateChangedEvent){
                    final String outputState = ((RecordStateChangedEvent)response).getOutputState();
                    if(outputState != null){
                        boolean recording = controller.recording;
                        // paused starts false, so every known state except PAUSED, including
                        // RESUMED, clears the pause flag.
                        boolean paused = false;
                        if(outputState.equals("OBS_WEBSOCKET_OUTPUT_STARTING")
                                || outputState.equals("OBS_WEBSOCKET_OUTPUT_STARTED")){
                            recording = true;
                        }
                        else if(outputState.equals("OBS_WEBSOCKET_OUTPUT_PAUSED")){
                            recording = true;
                            paused = true;
                        }
                        else if(outputState.equals("OBS_WEBSOCKET_OUTPUT_RESUMED")){
                            recording = true;
                        }
                        else if(outputState.equals("OBS_WEBSOCKET_OUTPUT_STOPPING")
                                || outputState.equals("OBS_WEBSOCKET_OUTPUT_STOPPED")){
                            recording = false;
                        }
                        else{
                            // unknown state: keep the pause flag as it is
                            paused = controller.recordPaused;
                        }
                        // The listener is called only when a flag actually changes, and it
                        // receives the connection state rather than the recording state. For
                        // example, STARTED while already recording and unpaused produces no call.
                        if(controller.recording != recording || controller.recordPaused != paused){
                            controller.recording = recording;
                            controller.recordPaused = paused;
                            final ObsController.ObsCallback listener = controller.listener;
                            if(listener != null)
                                listener.onConnectedChanged(controller.connected);
                        }
                    }
                }
                break;
            }
            case 1:{
                final ObsController controller = (ObsController)this.object;
                final GetSceneListResponse sceneList = (GetSceneListResponse)response;
                // The assignment in the condition replaces controller.scenes with the response's
                // list, but only for a non-null, successful response.
                if(sceneList != null && sceneList.isSuccessful() && (controller.scenes = sceneList.getScenes()) != null){
                    for(int i = 0; i < controller.scenes.size(); i++){
                        final Scene scene = controller.scenes.get(i);
                        if(scene == null)
                            continue;
                        final String sceneName = scene.getSceneName();
                        // Each named scene gets its own SceneItemListConsumer, so item lists
                        // arrive one scene at a time; scenes with a null or empty name are
                        // skipped.
                        if(sceneName != null && sceneName.length() > 0)
                            controller.remoteController.getSceneItemList(sceneName, new SceneItemListConsumer(controller, sceneName));
                    }
                }
                break;
            }
            default:{
                final AnimazeClient client = (AnimazeClient)this.object;
                final AMResponseGetIdles idles = (AMResponseGetIdles)response;
                if(idles != null && !idles.isError()){
                    // The cache is rebuilt from scratch on each successful response.
                    client.cache.idleNames.clear();
                    // "emotion_" idles are skipped and shift the indices of the following ones down
                    int emotions = 0;
                    for(int i = 0; i < idles.getCount(); i++){
                        final AMResponseGetIdles.Idle idle = idles.getIdle(i);
                        if(idle == null || idle.getAnimationName() == null)
                            continue;
                        if(idle.getAnimationName().startsWith("emotion_")){
                            emotions++;
                        }
                        else{
                            final SparseArray<String> idleNames = client.cache.idleNames;
                            // For example, idles 0 "emotion_a", 1 "emotion_b" and 2 "wave" store
                            // "wave" under index 0.
                            int index = idle.getIndex();
                            if(emotions > 0)
                                index -= emotions;
                            idleNames.put(index, idle.getAnimationName());
                        }
                    }
                    // The listener receives the connected value from before it is reset to false.
                    final boolean wasJustConnected = client.connected;
                    client.connected = false;
                    final AnimazeClient.Listener listener = client.listener;
                    if(listener != null)
                        listener.onConnectionChanged(wasJustConnected);
                }
                else if(idles != null && idles.isError()){
                    // An error response is passed to onServerError and leaves the cache untouched.
                    final AnimazeClient.Listener listener = client.listener;
                    if(listener != null)
                        listener.onServerError(idles.getErrorMessage());
                }
                break;
            }
        }
    }
}
