// Stand-in for androidx.core.view.WindowInsetsControllerCompat (androidx.core, an AAR) and its
// implementations, which the code builds itself: Impl30 over the window's WindowInsetsController,
// Impl20 over the decor view's system UI flags (used below API 30).
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_BARS_BY_TOUCH = 0;
    public static final int BEHAVIOR_SHOW_BARS_BY_SWIPE = 1;
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    private WindowInsetsControllerCompat() {
    }

    public abstract static class Impl {
        public abstract int getSystemBarsBehavior();

        /** Hides the bars of the given WindowInsetsCompat.Type mask. */
        public abstract void hide(int types);

        public abstract void setSystemBarsBehavior(int behavior);
    }

    public static final class Impl30 extends Impl {
        private final WindowInsetsController controller;
        public Window mWindow;

        public Impl30(WindowInsetsController controller) {
            this.controller = controller;
        }

        @Override
        public int getSystemBarsBehavior() {
            return controller.getSystemBarsBehavior();
        }

        @Override
        public void hide(int types) {
            int platformTypes = 0;
            if ((types & WindowInsetsCompat.Type.STATUS_BARS) != 0) platformTypes |= WindowInsets.Type.statusBars();
            if ((types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0) platformTypes |= WindowInsets.Type.navigationBars();
            if ((types & WindowInsetsCompat.Type.CAPTION_BAR) != 0) platformTypes |= WindowInsets.Type.captionBar();
            controller.hide(platformTypes);
        }

        @Override
        public void setSystemBarsBehavior(int behavior) {
            controller.setSystemBarsBehavior(behavior);
        }
    }

    @SuppressWarnings("deprecation")
    public static final class Impl20 extends Impl {
        private final View decor;

        /**
         * The view argument is unused in this stub; androidx uses it to show and hide the soft
         * keyboard.
         */
        public Impl20(Window window, View view) {
            this.decor = window.getDecorView();
        }

        @Override
        public int getSystemBarsBehavior() {
            int flags = decor.getSystemUiVisibility();
            if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) return BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
            return (flags & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0 ? BEHAVIOR_SHOW_BARS_BY_SWIPE : BEHAVIOR_SHOW_BARS_BY_TOUCH;
        }

        @Override
        public void hide(int types) {
            int flags = 0;
            if ((types & WindowInsetsCompat.Type.STATUS_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if ((types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
        }

        @Override
        public void setSystemBarsBehavior(int behavior) {
            // Only the transient-bars behavior changes any flags in this stub; androidx's Impl20
            // also sets IMMERSIVE for show-by-swipe and clears both immersive flags for
            // show-by-touch, which here leave the flags as they are.
            if (behavior != BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) return;
            int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
