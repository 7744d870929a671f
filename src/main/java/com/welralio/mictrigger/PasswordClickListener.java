package com.welralio.mictrigger;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public PasswordClickListener(int k, Object t) { kind=k; target=t; }
    @Override
    public final void onClick(View v) {
        // Kind 0 reveals the password field and swaps the label text, dropping its drawables. Any
        // other kind dismisses the MainFragment dialog.
        switch (kind) {case 0:{DVOBSws panel = (DVOBSws) target;
        TextView tv = panel.findViewById(R.id.tv_password);
        EditText ed = panel.findViewById(R.id.et_password);
        ed.setVisibility(View.VISIBLE);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv.setText(R.string.s_dialog_obspassword);
        break;}default:{MainFragment self = (MainFragment) target;
        // The flag lets repeated taps dismiss only once. It is not reset here.
        if (self.dialogPending == false) {
            self.dialogPending = true;
            self.dismissDialog();
        }
        break;}}
    }
}
