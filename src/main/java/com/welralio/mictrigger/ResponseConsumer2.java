package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMRequestSingle;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetSpecialActions;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSRequestKeyList;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseEventSub;

import io.obswebsocket.community.client.message.response.general.TriggerHotkeyByNameResponse;
import io.obswebsocket.community.client.message.response.scenes.GetCurrentProgramSceneResponse;

import java.util.function.Consumer;

/**
 * key fixes the types expected for arg and for the accepted value; a mismatch throws
 * ClassCastException at the cast.
 */
public final class ResponseConsumer2 implements Consumer {


    public final int key;
    public final Object arg;
    public ResponseConsumer2(int code, Object variable) {
        key = code;
        arg = variable;
    }

    @Override
    public void accept(Object value) {
        switch (key) {
            case 0: { // GetCurrentProgramSceneResponse
                ObsController closure = (ObsController)arg;
                final GetCurrentProgramSceneResponse response = (GetCurrentProgramSceneResponse)value;
                // The scene name is updated only on success, but the scene list is requested
                // either way.
                if (null != response && response.isSuccessful()) {
                    closure.programSceneName = response.getCurrentProgramSceneName();
                }
                closure.remoteController.getSceneList(new ResponseConsumer(1, closure));
            } break;
            case 1: { // TriggerHotkeyByNameResponse
                // The hotkey response is not used.
                TriggerHotkeyByNameResponse response = (TriggerHotkeyByNameResponse) value;
            } break;
            case 2: { // AMResponseGetSpecialActions
                AnimazeClient closure = (AnimazeClient) arg;
                AMResponseGetSpecialActions response = (AMResponseGetSpecialActions)value;
                // A null response is dropped silently, and an error goes to the listener if one is
                // set. Either way the cached special actions are kept.
                if (null == response || response.isError()) {
                    if (null != response && response.isError()) {
                        final AnimazeClient.Listener listener = closure.listener;
                        if (null != listener) {
                            listener.onServerError(response.getErrorMessage());
                        }
                    }
                    return;
                }

                // save special actions
                closure.cache.specialActionNames.clear();
                // The cache is cleared only once the response is valid, then refilled; null
                // entries are skipped.
                for (int i = 0; i < response.getCount(); ++i) {
                    final AMResponseGetSpecialActions.SpecialAction action = response.getSpecialAction(i);
                    if (null == action) continue;
                    closure.cache.specialActionNames.put(action.getIndex(), action.getAnimationName());
                }

                // Poses are requested next only while the client is still open.
                if (closure.isOpen()) {
                    final AMRequestSingle request = AMRequestSingle.createGetPoses();
                    closure.connection.send(request, new o7.c_2(0, closure));
                }
            } break;
            case 3: { // VSResponseEventSub
                VSPlugin closure = (VSPlugin)arg;
                VSResponseEventSub response = (VSResponseEventSub)value;
                // A missing response or missing data stops here, so no hotkey list is requested.
                if (null == response || null == response.getData()) return;
                // On event subscription success, send first request
                if (closure.isConnected()) {
                    VSRequestKeyList request = VSRequestKeyList.create(); // ask for list of hotkeys available.
                    // When create() returns null, nothing is sent.
                    if (null != request) closure.connection.send(
                            request, new StartStreamCallback(2, closure));
                }
            } break;
        }
    }
}
