/*
 * Routes OBS WebSocket results to an ObsController, with kind selecting the handler. Kind 0
 * forwards a scene-item-created event's scene name to the listener's onSceneSwitched. Kind 1
 * handles the version response: it records the supported image formats, picks a preferred one,
 * marks the controller connected and, when a listener is set, requests stream status. Any other
 * kind handles a record-status response by storing the recording and paused flags, reporting the
 * connected flag and calling reloadScene.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.sceneitems.SceneItemCreatedEvent;
import io.obswebsocket.community.client.message.response.general.GetVersionResponse;
import io.obswebsocket.community.client.message.response.record.GetRecordStatusResponse;

import java.util.List;
import java.util.function.Consumer;

public final class ObsEventConsumer implements Consumer {
    public final int kind;
    public final ObsController owner;
    public ObsEventConsumer(ObsController obsController, int kind) {
        this.kind = kind;
        this.owner = obsController;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        boolean paused = true;
        switch (kind) {
            case 0:
                ObsController obsController = this.owner;
                obsController.getClass();
                // Null arguments and objects of any other type are ignored.
                if ((obj != null) && (obj instanceof SceneItemCreatedEvent)) {
                    SceneItemCreatedEvent sceneItemCreatedEvent = (SceneItemCreatedEvent) obj;
                    ObsController.ObsCallback obsCallback = obsController.listener;
                    if (obsCallback != null) {
                        obsCallback.onSceneSwitched(sceneItemCreatedEvent.getSceneName());
                    }
                    return;
                }
                return;
            case 1:
                ObsController obsController2 = this.owner;
                // The cast throws ClassCastException for any other type, so kind 1 must only
                // receive version responses.
                GetVersionResponse getVersionResponse = (GetVersionResponse) obj;
                if (getVersionResponse != null) {
                    obsController2.getClass();
                    if (getVersionResponse.isSuccessful()) {
                        getVersionResponse.getObsVersion();
                        getVersionResponse.getObsWebSocketVersion();
                        // sceneNames receives the supported image-format list, and currentScene is
                        // reset to null before the search below chooses from that list.
                        obsController2.sceneNames = getVersionResponse.getSupportedImageFormats();
                        obsController2.currentScene = null;
                        List list = obsController2.sceneNames;
                        if (list != null) {
                            // The preference order is png, jpg, jpeg, bmp, and the first preferred
                            // name found in the list wins. Example: for [bmp, jpeg], the png and
                            // jpg passes find nothing and the jpeg pass matches, so currentScene
                            // becomes jpeg.
                            for (String preferred : new String[]{"png", "jpg", "jpeg", "bmp"}) {
                                for (String format : obsController2.sceneNames) {
                                    if (format != null && format.equals(preferred)) {
                                        obsController2.currentScene = format;
                                        break;
                                    }
                                }
                                if (obsController2.currentScene != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // connected is set even when the response is null or unsuccessful.
                obsController2.connected = true;
                if (obsController2.listener != null) {
                    // The stream-status request is sent only when a listener is registered, and
                    // its reply goes to a CallbackDispatcher of kind 0 on this controller.
                    obsController2.remoteController.getStreamStatus(new CallbackDispatcher(0, obsController2));
                }
                ObsController.ObsCallback obsCallback2 = obsController2.listener;
                if (obsCallback2 != null) {
                    // onFailure is called with the controller and two null arguments.
                    obsCallback2.onFailure(obsController2, null, null);
                    return;
                }
                return;
            default:
                ObsController obsController3 = this.owner;
                GetRecordStatusResponse getRecordStatusResponse = (GetRecordStatusResponse) obj;
                obsController3.getClass();
                // A null response counts as neither active nor paused; paused stays true only when
                // getOutputPaused is true on a non-null response.
                boolean outputActive = getRecordStatusResponse != null && getRecordStatusResponse.getOutputActive();
                if (getRecordStatusResponse == null || !getRecordStatusResponse.getOutputPaused().booleanValue()) {
                    paused = false;
                }
                obsController3.recording = outputActive;
                obsController3.recordPaused = paused;
                ObsController.ObsCallback obsCallback3 = obsController3.listener;
                if (obsCallback3 != null) {
                    // The listener is given the stored connected flag, not the recording state.
                    obsCallback3.onConnectedChanged(obsController3.connected);
                }
                obsController3.reloadScene();
                return;
        }
    }
}
