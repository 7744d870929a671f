// Stand-in for androidx.appcompat.app.AlertController's AlertParams (androidx.appcompat, an AAR),
// which the code also names b_2 and fills under two field names: mView or q (the custom view),
// mCancelable or k (cancelable; false under either name wins), mOnCancelListener.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertController {
    private AlertController() {
    }

    public static class AlertParams {
        public final Context mContext;
        public View mView, q;
        public boolean mCancelable = true, k = true;
        public DialogInterface.OnCancelListener mOnCancelListener;

        public AlertParams(Context context) {
            mContext = context;
        }
    }

    public static class b_2 extends AlertParams {
        public b_2(Context context) {
            super(context);
        }
    }
}
