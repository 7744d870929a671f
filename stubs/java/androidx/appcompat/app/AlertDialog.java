// Stand-in for androidx.appcompat.app.AlertDialog (androidx.appcompat, an AAR) over the
// framework's AlertDialog, which shows it. The code also names it d_2, Builder d_2.a_2 and
// AlertController.AlertParams AlertController.b_2; d_2 and a_2 extend these, and the builder's
// P and a are one AlertParams. Builder: a() = create().
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final AlertController.AlertParams P;
        private final int themeResId;
        private int positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context, int themeResId) {
            this.P = new AlertController.b_2(context);
            this.themeResId = themeResId;
        }

        public Builder setView(View view) {
            P.mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        /** create(): the params under either field name (mView/q, mCancelable/k) apply. */
        public d_2 a() {
            d_2 dialog = new d_2(P.mContext, themeResId);
            View view = P.mView != null ? P.mView : P.q;
            if (view != null) dialog.setView(view);
            if (positiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, P.mContext.getText(positiveText), positiveListener);
            }
            if (negativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, P.mContext.getText(negativeText), negativeListener);
            }
            boolean cancelable = P.mCancelable && P.k;
            dialog.setCancelable(cancelable);
            if (cancelable) dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(P.mOnCancelListener);
            return dialog;
        }

        public AlertDialog create() {
            return a();
        }
    }
}
