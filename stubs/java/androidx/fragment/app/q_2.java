// Stand-in for the ActivityResultLauncher that androidx Fragment.registerForActivityResult returns
// (obfuscated q_2; inlined in MainFragment): launch(input) goes through the launcher that the
// registration (p_2) left in the shared reference.
package androidx.fragment.app;

import java.util.concurrent.atomic.AtomicReference;

public final class q_2 extends androidx.activity.result.ActivityResultLauncher<Object> {
    interface Launcher {
        void launch(Object input);
    }

    private final AtomicReference<Launcher> reference;

    @SuppressWarnings("unchecked")
    public q_2(AtomicReference reference) {
        this.reference = reference;
    }

    @Override
    public void launch(Object input) {
        Launcher launcher = reference.get();
        if (launcher == null) {
            throw new IllegalStateException("Operation cannot be started before fragment is in created state");
        }
        launcher.launch(input);
    }
}
