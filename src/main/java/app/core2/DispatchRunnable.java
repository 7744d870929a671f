/*
 * Runs one of two deferred UI or control actions, chosen by the kind code given at construction,
 * on a target object cast to the matching type. Any kind other than 1 or 2 makes run() do nothing.
 */
package app.core2;

import com.welralio.mictrigger.KeyHotkeyManager;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.ObsController;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target must match the kind: MainFragment for 1 and KeyHotkeyManager for 2. Otherwise
        // the cast throws ClassCastException.
        switch (this.kind) {
            case 1:
                ((MainFragment) this.target).updateHighlights(0, 0);
                return;
            case 2:
                KeyHotkeyManager keyHotkeyManager = (KeyHotkeyManager) this.target;
                ObsController controller = keyHotkeyManager.client;
                // The scene switch is skipped when the manager has no controller or the controller
                // is not connected.
                if (controller != null && controller.connected) {
                    KeyHotkeyManager.KeyChanges keyChanges = keyHotkeyManager.pendingChanges;
                    controller.switchScene(keyHotkeyManager.lastKey, true, keyChanges.added, keyChanges.removed, keyHotkeyManager.matchAll, keyHotkeyManager.pressed);
                    return;
                }
                return;
        }
    }
}
