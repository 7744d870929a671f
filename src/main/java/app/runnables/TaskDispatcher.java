/*
 * Runs one of several actions chosen by a type code, casting target to the class that code needs.
 * Code 5 calls showObsSettings on a MainFragment, 4 passes a MainActivityBase's current step to an
 * attached ActionHost fragment, 3 calls startGapStep on an ActionHost, and every other code marks
 * an ObsController disconnected and notifies its listener.
 */
package app.runnables;

import androidx.fragment.app.Fragment;

import com.welralio.mictrigger.ActionHost;
import com.welralio.mictrigger.MainActivityBase;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.ObsController;

public final class TaskDispatcher implements Runnable {
    public final int type;

    public final Object target;

    public TaskDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Covers type 0 and any unlisted code. All three flags are cleared before the listener
            // hears onConnectedChanged(false), so a listener reading them sees the reset state.
            default:
                ((ObsController) this.target).recording = false;
                ((ObsController) this.target).streaming = false;
                ((ObsController) this.target).connected = false;
                ObsController.ObsCallback listener = ((ObsController) this.target).listener;
                // The listener is optional; with none set, only the flags change.
                if (listener != null)
                    listener.onConnectedChanged(false);
                return;
            case 5:
                ((MainFragment) this.target).showObsSettings();
                return;
            case 4:
                MainActivityBase mainActivityBase = (MainActivityBase) this.target;
                // The step is read once. Only the first non-null ActionHost gets the
                // hint; nothing happens if none is attached.
                int step = mainActivityBase.currentStep;
                for (Fragment fragment : mainActivityBase.getSupportFragmentManager().getFragments()) {
                    if (fragment == null)
                        continue;
                    if (fragment instanceof ActionHost) {
                        ((ActionHost) fragment).showStepHint(step);
                        return;
                    }
                }
                return;
            case 3:
                ((ActionHost) this.target).startGapStep();
                return;
        }
    }
}
