// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl (obfuscated e.g_2): M() =
// initWindowDecorActionBar(), which sets x (mActionBar) to the window's action bar, if it has one.
package e;

import android.app.ActionBar;
import android.app.Activity;

public class g_2 {
    private final Activity activity;
    public v_2 x;

    g_2(Activity activity) {
        this.activity = activity;
    }

    public void M() {
        if (x != null) return;
        ActionBar bar = activity.getActionBar();
        if (bar != null) x = new v_2(bar);
    }
}
