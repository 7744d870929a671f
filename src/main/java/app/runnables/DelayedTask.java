/*
 * Defers a runnable: every type value takes the default branch, which casts target to
 * ActivityRunnableCallback and passes argument, cast to Runnable, to that callback owner's execute
 * method.
 */
package app.runnables;

import com.welralio.mictrigger.ActivityRunnableCallback;

/**
 * Hands the argument runnable to the callback owner's executor.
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
        // The type field is stored but never changes the outcome, since no case labels exist.
        switch (this.type) {
            default: {
                ((ActivityRunnableCallback) this.target).owner.execute((Runnable) this.argument);
                return;
            }
        }
    }
}
