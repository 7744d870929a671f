package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

/**
 * App runnables that update views, one class for two kinds. The kind fixes the target's
 * class; a mismatched target throws ClassCastException.
 */
public final class ViewUpdateDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public ViewUpdateDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // While a VTS connection test runs (refreshPending) the inputs and the test
                // button are disabled and the button reads "connecting".
                DVVTSws view = (DVVTSws) target;
                boolean testing = view.refreshPending;
                view.findViewById(R.id.et_host).setEnabled(!testing);
                view.findViewById(R.id.et_port).setEnabled(!testing);
                view.findViewById(R.id.tv_search).setEnabled(!testing);
                TextView test = (TextView) view.findViewById(R.id.tv_test);
                test.setText(testing ? R.string.s_dialog_connecting : R.string.s_dialog_testconnection);
                test.setCompoundDrawablesWithIntrinsicBounds(testing ? R.drawable.ic_menu_wifi_updown : R.drawable.ic_menu_wifi, 0, 0, 0);
                test.setEnabled(!testing);
                return;
            }
            default: {
                // Hides the panel bubble shown on entering edit mode.
                TextView bubble = ((MainFragment) target).mTVFukidashiPanel;
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
