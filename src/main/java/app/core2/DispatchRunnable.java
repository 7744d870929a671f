package app.core2;

import com.welralio.mictrigger.KeyHotkeyManager;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.ObsController;

/**
 * One Runnable type serves several jobs. The kind field decides how target is cast, so a
 * mismatched kind and target fails with ClassCastException when run.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                MainFragment mainFragment = (MainFragment) this.target;
                mainFragment.updateHighlights(0, 0);
                return;
            case 2:
                KeyHotkeyManager keyHotkeyManager = (KeyHotkeyManager) this.target;
                ObsController sceneLoader = keyHotkeyManager.client;
                // Nothing happens when no client is set or it is not connected. The pending key
                // changes stay untouched.
                if (sceneLoader != null && sceneLoader.connected) {
                    String str = keyHotkeyManager.lastKey;
                    KeyHotkeyManager.KeyChanges keyChanges = keyHotkeyManager.pendingChanges;
                    sceneLoader.switchScene(str, true, keyChanges.added, keyChanges.removed, keyHotkeyManager.useRepeat, keyHotkeyManager.pressed);
                    return;
                }
                return;
        }
    }
}
