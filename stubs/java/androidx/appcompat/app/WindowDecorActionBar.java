// Stand-in for androidx.appcompat.app.WindowDecorActionBar over the framework ActionBar:
// updateVisibility(fromSystem) shows or hides the bar as mHiddenByApp says.
package androidx.appcompat.app;

import android.app.ActionBar;

public class WindowDecorActionBar {
    private final ActionBar bar;
    public boolean mHiddenByApp;

    WindowDecorActionBar(ActionBar bar) {
        this.bar = bar;
    }

    public void updateVisibility(boolean fromSystem) {
        if (mHiddenByApp) bar.hide();
        else bar.show();
    }
}
