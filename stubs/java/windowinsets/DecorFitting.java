// Stand-in for androidx.core.view.WindowCompat under the name a tool gave it in MenuPopup
// (windowinsets.DecorFitting); hands on to m0.s0_2.
package windowinsets;

import android.view.Window;

public final class DecorFitting {
    private DecorFitting() {
    }

    public static void setFitsSystemWindows(Window window, boolean fits) {
        m0.s0_2.a(window, fits);
    }
}
