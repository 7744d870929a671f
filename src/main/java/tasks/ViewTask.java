package tasks;

import com.welralio.mictrigger.DVOBSws;

/**
 * App runnable that R8 merged into this class (kind 4: an OBS connection test ended, so the
 * settings view takes input again).
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final Object target;

    public ViewTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DVOBSws) target).setEditing(false);
    }
}
