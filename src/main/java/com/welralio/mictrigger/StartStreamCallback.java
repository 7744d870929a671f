/*
 * One Consumer handling three response types, chosen by the kind given at construction: 0 for an
 * OBS start-stream response, 1 for an Animaze quick-scene list, and any other value for a VSPlugin
 * hotkey list. Each branch casts target and resp to that kind's types, so kind must match both or
 * a ClassCastException is thrown. The OBS branch sets the streaming flag. The Animaze branch
 * rebuilds the quick-scene name cache and chains an emote request. The VSPlugin branch rebuilds
 * the hotkey name map and resets subscribed.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMRequestSingle;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetQScenes;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseKeyList;

import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.stream.StartStreamResponse;

import java.util.function.Consumer;

public final class StartStreamCallback implements Consumer {
    public final int kind;
    public final Object target;

    public StartStreamCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object resp) {
        switch (kind) {
            case 0: {
                final ObsController c = (ObsController) target;
                final RequestResponse response = (StartStreamResponse) resp;
                // streaming is set to true only once. Repeated successes do not notify the listener
                // again.
                if (response != null && response.isSuccessful() && !c.streaming) {
                    c.streaming = true;
                    // The listener is passed the connected flag, not streaming; the change to
                    // streaming only decides that the call happens.
                    if (c.listener != null) c.listener.onConnectedChanged(c.connected);
                }
                break;
            }
            case 1: {
                final AnimazeClient c = (AnimazeClient) target;
                final AMResponseGetQScenes response = (AMResponseGetQScenes) resp;
                if (response != null && !response.isError()) {
                    // The cache is emptied before refilling, so slots absent from this response do
                    // not keep old names.
                    c.cache.quicksceneNames.clear();
                    for (int i = 0; i < response.getQuickSlotCount(); ++i) {
                        final AMResponseGetQScenes.QuickSlot slot = response.getQuickSlot(i);
                        if (slot != null) {
                            // Names are keyed by the slot's own slotIndex, not the loop position,
                            // so gaps from null slots do not shift later entries.
                            c.cache.quicksceneNames.put(slot.slotIndex(), slot.getName());
                        }
                    }
                    // The emote request is sent only while the client is open, and its reply goes
                    // to StopStreamCallback with kind 1.
                    if (c.isOpen())
                        c.connection.send(AMRequestSingle.createGetEmotes(),
                            new StopStreamCallback(1, c));
                } else if (response != null && response.isError()) {
                    // On an error the cache is left untouched, so earlier names survive and only
                    // the listener hears the message.
                    if (c.listener != null) c.listener.onServerError(response.getErrorMessage());
                }
                break;
            }
            default: {
                final VSPlugin c = (VSPlugin) target;
                final VSResponseKeyList response = (VSResponseKeyList) resp;
                // A null response or null data leaves hotkeyNames, subscribed and the listener
                // untouched.
                if (response != null && response.getData() != null) {
                    c.hotkeyNames.clear();
                    for (VSResponseKeyList.AvailableHotKeys info : response.getData().getAvailableHotkeys()) {
                        if (info == null) continue;
                        final int index = info.getOnScreenButtonID();
                        // Only on-screen button IDs 1 to 8 are kept; for example, 0 or 9 is
                        // skipped.
                        if (index < 1 || 8 < index) continue;
                        final String id = info.getHotkeyID();
                        if (id != null && id.length() > 0) {
                            String name = (info.getName() != null) ? info.getName() : "";
                            // Name and id are joined with a backspace character, and a null name
                            // becomes empty. An id abc with no name is therefore stored as the
                            // backspace followed by abc.
                            c.hotkeyNames.put(index, name + "\b" + id);
                        }
                    }
                    // The listener receives the value subscribed had before this reset to false.
                    final boolean old = c.subscribed;
                    c.subscribed = false;
                    if (c.listener != null) c.listener.onAuthChanged(old);
                }
                break;
            }
        }
    }
}
