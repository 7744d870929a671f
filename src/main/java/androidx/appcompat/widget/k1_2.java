package androidx.appcompat.widget;

import android.view.View;
import android.widget.TextView;

import com.welralio.mictrigger.DVVTSws;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.R;

/**
 * App runnables that R8 merged and parked under this library name. The kind fixes the target's
 * class; a mismatched target throws ClassCastException.
 */
public final class k1_2 implements Runnable {
    public final int kind;
    public final Object target;

    public k1_2(int kind, Object target) {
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
