/*
 * Routes an asynchronous response, by kind, to one of three targets. Kind 0 handles an OBS
 * stop-stream reply. Kind 1 rebuilds an Animaze client's emote name cache from a get-emotes reply,
 * then requests special actions and hands the next reply to ChainedResponseConsumer kind 2. Kind 2
 * passes a VSResponseAuth to VSPlugin.onAuthResponse. Any other kind does nothing.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMRequestSingle;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetEmotes;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseAuth;

import io.obswebsocket.community.client.message.response.stream.StopStreamResponse;

import java.util.function.Consumer;

public final class StopStreamCallback implements Consumer {
    public final int kind;
    /**
     * target is cast according to kind, so the target and the accepted response must match it or a
     * ClassCastException is thrown.
     */
    public final Object target;

    public StopStreamCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object any) {
        final int kind = this.kind;
        int i = 0;
        if (kind == 0) {
            ObsController s = (ObsController) this.target;
            StopStreamResponse response = (StopStreamResponse) any;
            if (response == null || !response.isSuccessful()) {
                return;
            }
            // Acts only on a successful response while streaming. streaming is cleared
            // before the listener is notified, so it fires once.
            if (!s.streaming) {
                return;
            }
            s.streaming = false;
            ObsController.ObsCallback cb = s.listener;
            if (cb != null) {
                // The listener receives the current connected value, not the new streaming state.
                cb.onConnectedChanged(s.connected);
            }
        } else if (kind == 1) {
            AnimazeClient client = (AnimazeClient) this.target;
            AMResponseGetEmotes emotes = (AMResponseGetEmotes) any;
            if (emotes != null && !emotes.isError()) {
                // The cache is cleared only for a non-error reply, so a null or failed reply keeps
                // the previous names. Keys are item names and values are friendly names.
                client.cache.emoteNames.clear();
                for (; i < emotes.getEmoteCount(); i++) {
                    AMResponseGetEmotes.Emote emote = emotes.getEmote(i);
                    if (emote != null) {
                        client.cache.emoteNames.put(emote.getItemName(), emote.getFriendlyName());
                    }
                }
                // The follow-up request is sent only while the connection is still open.
                if (client.isOpen()) {
                    AMRequestSingle single = AMRequestSingle.createGetSpecialActions();
                    client.connection.send(single, new ChainedResponseConsumer(2, client));
                }
            } else if (emotes != null && emotes.isError()) {
                // Only error replies reach the listener. A null response is ignored.
                AnimazeClient.Listener listener = client.listener;
                if (listener != null) {
                    listener.onServerError(emotes.getErrorMessage());
                }
            }
        } else if (kind == 2) {
            VSPlugin.onAuthResponse((VSPlugin) this.target, (VSResponseAuth) any);
        }
    }
}
