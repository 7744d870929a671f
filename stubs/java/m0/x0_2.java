// Stand-in for androidx.core.view.WindowInsetsControllerCompat (obfuscated m0.x0_2; androidx.core,
// an AAR) and its implementations: e_2 = Impl, d_2 = Impl30 over the window's
// WindowInsetsController, c_2 = Impl20/26 over the decor view's system UI flags. a() =
// getSystemBarsBehavior(), b() = hide(systemBars()), e() =
// setSystemBarsBehavior(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE).
package m0;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class x0_2 {
    private x0_2() {
    }

    public abstract static class e_2 {
        public abstract int a();

        public abstract void b();

        public abstract void e();
    }

    public static final class d_2 extends e_2 {
        private final WindowInsetsController controller;
        public Window b;

        public d_2(WindowInsetsController controller) {
            this.controller = controller;
        }

        @Override
        public int a() {
            return controller.getSystemBarsBehavior();
        }

        @Override
        public void b() {
            controller.hide(WindowInsets.Type.systemBars());
        }

        @Override
        public void e() {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @SuppressWarnings("deprecation")
    public static final class c_2 extends e_2 {
        private final View decor;

        public c_2(Window window, View view) {
            this.decor = window.getDecorView();
        }

        @Override
        public int a() {
            int flags = decor.getSystemUiVisibility();
            if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) return 2;
            return (flags & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0 ? 1 : 0;
        }

        @Override
        public void b() {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        public void e() {
            int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
