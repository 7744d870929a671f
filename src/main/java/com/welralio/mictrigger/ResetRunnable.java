package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

// Runnable posted by BaseActivity: kind 0 disconnects and clears the VTS plugin
// and refreshes the fragments; any other kind fires hotkey 65537.
public final class ResetRunnable implements Runnable {
    public final int kind;
    public final BaseActivity host;

    public ResetRunnable(int kind, BaseActivity baseActivity) {
        this.kind = kind;
        this.host = baseActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case KIND_DISCONNECT_VTS:
                VSPlugin vsPlugin = this.host.vtsPlugin;
                // A missing plugin is skipped, but the fragments are refreshed either way.
                if (vsPlugin != null) {
                    vsPlugin.disconnect();
                    host.vtsPlugin = null;
                }
                host.refreshFragments();
                break;
            default:
                this.host.fireHotkey(65537);
                break;
        }
    }

    /**
     * Only kind 0 is named; any other value fires the hotkey.
     */
    private static final int KIND_DISCONNECT_VTS = 0;
}
