package app.runnables;

import com.welralio.mictrigger.MainActivityBase;
import com.welralio.mictrigger.MainFragment;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

/**
 * App runnables in one class, chosen by kind. The kind fixes the target's class; a mismatched
 * target throws ClassCastException.
 */
public final class AnmRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public AnmRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Stops the Animaze client and drops it, then the pages show the new state.
                MainActivityBase activity = (MainActivityBase) target;
                AnimazeClient client = activity.animazeClient;
                if (client != null) {
                    client.stop();
                    activity.animazeClient = null;
                }
                activity.refreshFragments();
                return;
            }
            default:
                // Opens the Animaze settings after the hint that they are missing.
                ((MainFragment) target).showAnmSettings();
                return;
        }
    }
}
