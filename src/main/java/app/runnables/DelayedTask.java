package app.runnables;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.welralio.mictrigger.ActivityRunnableCallback;

import java.util.Random;

/**
 * Type 0 schedules profile work on the main looper; any other type hands the argument runnable to
 * the callback owner's executor.
 */
public final class DelayedTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    public DelayedTask(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                ActivityRunnableCallback activityRunnableCallback = (ActivityRunnableCallback) this.target;
                Runnable runnable = (Runnable) this.argument;
                activityRunnableCallback.owner.execute(runnable);
                return;
            }
            case 0: {
                Context context = (Context) this.argument;
                // Start the profile work 5 to 6 seconds from now.
                int n = new Random().nextInt(Math.max(1000, 1));
                // From API 28 the handler comes from ProfileInstallerInitializer.b_2.a; both
                // branches post the same task.
                if (Build.VERSION.SDK_INT >= 28) {
                    Handler handler = ProfileInstallerInitializer.b_2.a(Looper.getMainLooper());
                    // n is 0 to 999, so the delay is 5000 to 5999 ms.
                    handler.postDelayed(new DispatchTask(0, context), n + 5000);
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new DispatchTask(0, context), n + 5000);
                return;
            }
        }
    }
}
