/*
 * When run, replaces a plugin connection held by the fragment. Opcode 0 builds a VSPlugin from a
 * DVVTSws endpoint; any other opcode builds an AnimazeClient from a DVANMws address. The old
 * plugin is shut down and cleared before its replacement is built, and the new callback gets the
 * view that supplied the settings. settings and layout must match the opcode, or the casts throw
 * ClassCastException.
 */
package com.welralio.mictrigger;

import android.widget.LinearLayout;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

public final class PluginSetupRunnable implements Runnable {

    // used as switch key for Runnable manipulation
    public final int opcode;

    // XML view object associated
    public final LinearLayout layout;

    public final MainFragment fragment;
    public final Object settings;

    public PluginSetupRunnable(final MainFragment attachedFragment, final Object options, final LinearLayout parent, final int code) {
        opcode = code;
        fragment = attachedFragment;
        settings = options;
        layout = parent;
    }

    @Override
    public final void run() {
        // Any opcode other than 0, not only 1, takes the default branch.
        switch (opcode) {
            case 0: {
                DVVTSws.VtsEndpoint endpoint = (DVVTSws.VtsEndpoint)settings;
                DVVTSws vtsView = (DVVTSws)layout;

                if (null != fragment.vtsPlugin) {
                    fragment.vtsPlugin.disconnect();
                    fragment.vtsPlugin = null;
                }

                final VtsConnectionCallback callback = new VtsConnectionCallback(fragment, vtsView);
                fragment.vtsPlugin = new VSPlugin(endpoint.host, endpoint.port, endpoint.path,
                        callback, fragment.handler);
            } break;
            default: {
                DVANMws.WsAddress endpoint = (DVANMws.WsAddress) settings;
                DVANMws wsView = (DVANMws)layout;

                if (null != fragment.animazePlugin) {
                    fragment.animazePlugin.stop();
                    fragment.animazePlugin = null;
                }

                final AnimazeClient.Listener callback =
                        new AnimazeConnectionCallback(fragment, wsView);
                fragment.animazePlugin = new AnimazeClient(endpoint.host, endpoint.port, callback, null);
            } break;
        }
    }
}
