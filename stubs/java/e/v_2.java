// Stand-in for androidx.appcompat.app.WindowDecorActionBar (obfuscated e.v_2) over the framework
// ActionBar: q = mHiddenByApp, g(fromSystem) = updateVisibility, which shows or hides the bar.
package e;

import android.app.ActionBar;

public class v_2 {
    private final ActionBar bar;
    public boolean q;

    v_2(ActionBar bar) {
        this.bar = bar;
    }

    public void g(boolean fromSystem) {
        if (q) bar.hide();
        else bar.show();
    }
}
