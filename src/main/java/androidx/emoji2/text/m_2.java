package androidx.emoji2.text;

import com.welralio.mictrigger.MainFragment;

/**
 * App runnable that R8 merged and parked under this library name (kind 3: the main fragment's
 * refresh, posted when the request comes from another thread).
 */
public final class m_2 implements Runnable {
    public final int kind;
    public final Object target;

    public m_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        MainFragment fragment = (MainFragment) target;
        fragment.refreshAll(fragment.getMainActivity());
    }
}
