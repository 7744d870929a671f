// Stand-in for androidx.core.view.WindowInsetsControllerCompat under the names a tool gave it in
// MenuPopup (windowinsets.BarsController): the same work as m0.x0_2, to which each Impl hands on.
// applyFullscreen() = hide(systemBars()), applyBarsBehavior() = show transient bars by swipe.
package windowinsets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import m0.x0_2;

public final class BarsController {
    private BarsController() {
    }

    public abstract static class Impl {
        private final x0_2.e_2 impl;

        Impl(x0_2.e_2 impl) {
            this.impl = impl;
        }

        public void applyFullscreen() {
            impl.b();
        }

        public void applyBarsBehavior() {
            impl.e();
        }
    }

    public static final class Impl30 extends Impl {
        public Window window;

        public Impl30(WindowInsetsController controller) {
            super(new x0_2.d_2(controller));
        }
    }

    public static final class ImplLegacy extends Impl {
        public ImplLegacy(Window window, View view) {
            super(new x0_2.c_2(window, view));
        }
    }
}
