/*
 * Runs one of four actions chosen by a type code, casting target to the class that code expects.
 * Code 4 gives a consent callback's owner a null result, 3 asks an ObsController's remote
 * controller for its version, 2 replays a MainActivityBase's stored page and action, and 0 starts
 * a one-thread background worker.
 */
package app.runnables;

import android.content.Context;

import com.welralio.mictrigger.ConsentRetryCallback;
import com.welralio.mictrigger.MainActivityBase;
import com.welralio.mictrigger.ObsController;
import com.welralio.mictrigger.ObsEventConsumer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DispatchTask implements Runnable {
    public final int type;

    public final Object target;

    public DispatchTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // With no default branch, any type other than 0, 2, 3 or 4 does nothing.
        switch (this.type) {
            case 4:
                ((ConsentRetryCallback) this.target).owner.onResult(null);
                return;
            case 3:
                ObsController obsController = (ObsController) this.target;
                obsController.remoteController.getVersion(new ObsEventConsumer(obsController, 1));
                return;
            case 2:
                MainActivityBase mainActivityBase = (MainActivityBase) this.target;
                mainActivityBase.onPageAction(mainActivityBase.pendingPage, mainActivityBase.pendingAction);
                return;
            case 0:
                Context context = (Context) target;
                // Core size 0 with an unbounded queue still starts one thread for the first task,
                // which ends once idle, so queued tasks run one at a time.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                threadPoolExecutor.execute(new TaskDispatcher(0, context));
                return;
        }
    }
}
