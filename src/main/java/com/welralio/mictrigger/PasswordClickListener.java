/*
 * Handles two clicks by kind: kind 0 reveals the password field of the OBS settings panel and
 * turns its label into a plain caption, and any other kind closes the MainFragment's dialog.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public PasswordClickListener(int kind, Object target) { this.kind=kind; this.target=target; }
    @Override
    public final void onClick(View v) {
        switch (kind) {case 0:{DVOBSws panel = (DVOBSws) target;
        TextView label = panel.findViewById(R.id.tv_password);
        EditText passwordField = panel.findViewById(R.id.et_password);
        passwordField.setVisibility(View.VISIBLE);
        // Removes the label's drawables along with changing its text, so the label no longer looks
        // tappable once the field is shown.
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        label.setText(R.string.s_dialog_obspassword);
        break;}default:{MainFragment fragment = (MainFragment) target;
        // dialogPending is set before dismissing, so further taps do not dismiss the dialog again
        // while it is pending.
        if (fragment.dialogPending == false) {
            fragment.dialogPending = true;
            fragment.dismissDialog();
        }
        break;}}
    }
}
