// Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core, an AAR): the Type masks the
// code hands to WindowInsetsControllerCompat.
package androidx.core.view;

public final class WindowInsetsCompat {
    private WindowInsetsCompat() {
    }

    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;

        private Type() {
        }

        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }
    }
}
