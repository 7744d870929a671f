/*
 * Each branch casts target and resp to the types of its kind, so both must match the kind given,
 * and any kind other than 0 to 2 does nothing. The OBS branch syncs streaming with the reported
 * output state. The Animaze branch hands the response to AnimazeClient.onResponse. The VSPlugin
 * branch stores the token and, when one is present, sends an authentication request.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponseIndex;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSRequestAuth;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseToken;

import io.obswebsocket.community.client.message.response.stream.ToggleStreamResponse;

import java.util.function.Consumer;

/**
 * Consumer dispatched on kind. Kind 0 is an OBS toggle-stream response, 1 an Animaze index
 * response, and 2 a VSPlugin token response.
 */
public final class ToggleStreamCallback implements Consumer {
    public final int kind;
    public final Object target;

    public ToggleStreamCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object resp) {
        switch (kind) {
            case 0: {
                final ObsController c = (ObsController) target;
                final ToggleStreamResponse response = (ToggleStreamResponse) resp;
                if (response != null && response.isSuccessful()) {
                    final boolean status = response.getOutputActive();
                    // The listener hears only real changes: a response reporting active while
                    // streaming is already true is ignored. It receives connected, not streaming.
                    if (c.streaming != status) {
                        c.streaming = status;
                        if (c.listener != null) c.listener.onConnectedChanged(c.connected);
                    }
                }
                break;
            }
            case 1:
                AnimazeClient.onResponse(
                    (AnimazeClient) target,
                    (AMResponseIndex) resp);
                break;
            case 2: {
                final VSPlugin c = (VSPlugin) target;
                final VSResponseToken response = (VSResponseToken) resp;
                // The token stays null for a null response or null data. That null is still stored
                // and reported, replacing any earlier token.
                String token = null;
                if (response != null) {
                    token = (response.getData() != null)
                        ? response.getData().getAuthenticationToken() : null;
                }
                c.authToken = token;
                if (c.listener != null) c.listener.onAuthToken(c.authToken);
                // Authentication is sent only when a token exists, and its reply is routed to
                // PluginResponseDispatcher with kind 1.
                if (token != null) {
                    VSRequestAuth auth = VSRequestAuth.create("MicTrigger", "ExampleDev", token);
                    c.connection.send(auth, new PluginResponseDispatcher(1, c));
                }
                break;
            }
        }
    }
}
