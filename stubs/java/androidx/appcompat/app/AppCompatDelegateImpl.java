// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl: initWindowDecorActionBar() sets
// mActionBar to the window's action bar, if it has one.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatDelegateImpl {
    private final Activity activity;
    public WindowDecorActionBar mActionBar;

    AppCompatDelegateImpl(Activity activity) {
        this.activity = activity;
    }

    public void initWindowDecorActionBar() {
        if (mActionBar != null) return;
        ActionBar bar = activity.getActionBar();
        if (bar != null) mActionBar = new WindowDecorActionBar(bar);
    }
}
