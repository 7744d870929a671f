package app.runnables;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.welralio.mictrigger.CalibrationFragment;
import com.welralio.mictrigger.MainActivityBase;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.ObsController;

import n7.a_2$b;

/**
 * The type picks one of several unrelated actions and fixes the target's class; a mismatched
 * target throws ClassCastException.
 */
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
            // Flags are cleared before the listener is notified, so it sees a fully disconnected
            // controller; a null listener is skipped.
            default:
                ((ObsController) this.target).refreshing = false;
                ((ObsController) this.target).updating = false;
                ((ObsController) this.target).connected = false;
                ObsController.Listener listener = ((ObsController) this.target).listener;
                if (listener != null)
                    listener.onConnectedChanged(false);
                return;
            case 5:
                ((MainFragment) this.target).showObsSettings();
                return;
            case 4:
                MainActivityBase mainActivityBase = (MainActivityBase) this.target;
                // The step is read once. Only the first non-null CalibrationFragment gets the
                // hint; nothing happens if none is attached.
                int step = mainActivityBase.currentStep;
                for (Fragment fragment : mainActivityBase.p().G()) {
                    if (fragment == null)
                        continue;
                    if (fragment instanceof CalibrationFragment) {
                        ((CalibrationFragment) fragment).showStepHint(step);
                        return;
                    }
                }
                return;
            case 3:
                ((CalibrationFragment) this.target).startGapStep();
                return;
            case 2:
                n7.a_2 outer = ((a_2$b) this.target).this$0;
                // b is cleared before a() runs, so a() sees it false.
                outer.b = false;
                outer.a();
                return;
            case 1:
                ((com.google.android.material.timepicker.c_2) this.target).x();
                return;
            case 0:
                androidx.profileinstaller.c_2.b(
                        (Context) this.target,
                        new k.a_2(1),
                        androidx.profileinstaller.c_2.a,
                        false);
                return;
        }
    }
}
