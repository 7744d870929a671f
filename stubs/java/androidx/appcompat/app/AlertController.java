// Stand-in for androidx.appcompat.app.AlertController's AlertParams (androidx.appcompat, an AAR),
// which the code fills: mView (the custom view), mCancelable, mOnCancelListener.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertController {
    private AlertController() {
    }

    public static class AlertParams {
        public final Context mContext;
        public View mView;
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;

        public AlertParams(Context context) {
            mContext = context;
        }
    }
}
