/*
 * Continues multi-step request chains to connected apps: each accept handles one response and,
 * where needed, sends the next request with a fresh callback. kind picks the step. Kind 0 stores
 * the current program scene name and then asks for the scene list. Kind 2 caches special-action
 * names and then asks for poses. Kind 3 asks for the hotkey list after an event-subscription
 * answer. In each case, target is the object that owns the connection used for the next request.
 */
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
 * kind fixes the types expected for target and for the accepted value; a mismatch throws
 * ClassCastException at the cast.
 */
public final class ChainedResponseConsumer implements Consumer {


    public final int kind;
    public final Object target;
    public ChainedResponseConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            // The scene list is requested even when the response is null or failed, and in that
            // case the previous programSceneName is kept.
            case 0: { // GetCurrentProgramSceneResponse
                ObsController controller = (ObsController)target;
                final GetCurrentProgramSceneResponse response = (GetCurrentProgramSceneResponse)value;
                if (null != response && response.isSuccessful()) {
                    controller.programSceneName = response.getCurrentProgramSceneName();
                }
                controller.remoteController.getSceneList(new ResponseConsumer(1, controller));
            } break;
            case 1: { // TriggerHotkeyByNameResponse
                TriggerHotkeyByNameResponse response = (TriggerHotkeyByNameResponse) value;
            } break;
            case 2: { // AMResponseGetSpecialActions
                AnimazeClient client = (AnimazeClient) target;
                AMResponseGetSpecialActions response = (AMResponseGetSpecialActions)value;
                // A null response stops silently, and an error response is reported to the
                // listener if one is set. Either way the chain ends here and poses are not
                // requested.
                if (null == response || response.isError()) {
                    if (null != response && response.isError()) {
                        final AnimazeClient.Listener listener = client.listener;
                        if (null != listener) {
                            listener.onServerError(response.getErrorMessage());
                        }
                    }
                    return;
                }

                // save special actions
                client.cache.specialActionNames.clear();
                for (int i = 0; i < response.getCount(); ++i) {
                    final AMResponseGetSpecialActions.SpecialAction action = response.getSpecialAction(i);
                    if (null == action) continue;
                    client.cache.specialActionNames.put(action.getIndex(), action.getAnimationName());
                }

                // Poses are requested only while the client is open; the cached names stay either
                // way.
                if (client.isOpen()) {
                    final AMRequestSingle request = AMRequestSingle.createGetPoses();
                    client.connection.send(request, new PluginResponseDispatcher(0, client));
                }
            } break;
            case 3: { // VSResponseEventSub
                VSPlugin plugin = (VSPlugin)target;
                VSResponseEventSub response = (VSResponseEventSub)value;
                // A null response, or one without data, ends the chain with no hotkey request.
                if (null == response || null == response.getData()) return;
                // On event subscription success, send first request
                if (plugin.isConnected()) {
                    VSRequestKeyList request = VSRequestKeyList.create(); // ask for list of hotkeys available.
                    if (null != request) plugin.connection.send(
                            request, new StartStreamCallback(2, plugin));
                }
            } break;
        }
    }
}
