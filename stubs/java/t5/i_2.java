// Stand-in for the click lambda of Material's Snackbar.setAction (obfuscated t5.i_2), which
// ThemedMainActivity has inlined: runs the caller's listener, then dismisses the bar (event 1,
// DISMISS_EVENT_ACTION).
package t5;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class i_2 implements View.OnClickListener {
    private final Snackbar snackbar;
    private final View.OnClickListener listener;

    public i_2(Snackbar snackbar, View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
        snackbar.dispatchDismiss(1);
    }
}
