// Stand-in for androidx.appcompat.app.AlertDialog (androidx.appcompat, an AAR) over the
// framework's AlertDialog, which shows it. The code fills the builder's AlertParams P directly.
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
            this.P = new AlertController.AlertParams(context);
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

        /**
         * Only the custom view, the two buttons and the cancel settings reach the dialog in this
         * stub; AlertParams fields such as a title or message, which the androidx builder would
         * apply, are not carried over.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext, themeResId);
            if (P.mView != null) dialog.setView(P.mView);
            if (positiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, P.mContext.getText(positiveText), positiveListener);
            }
            if (negativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, P.mContext.getText(negativeText), negativeListener);
            }
            dialog.setCancelable(P.mCancelable);
            if (P.mCancelable) dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(P.mOnCancelListener);
            return dialog;
        }
    }
}
