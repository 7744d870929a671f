package w4;

import com.welralio.mictrigger.ThemedMainActivity;

/**
 * App runnable that R8 merged and parked under this library name (kind 2: applies the system bars
 * again, posted by updateSystemBars on API 30 and later).
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ThemedMainActivity) target).updateSystemBars();
    }
}
