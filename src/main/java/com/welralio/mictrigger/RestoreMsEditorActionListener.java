package com.welralio.mictrigger;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class RestoreMsEditorActionListener implements TextView.OnEditorActionListener {
    public final ObsActionView view;
    public RestoreMsEditorActionListener(ObsActionView view) {
        this.view = view;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ObsActionView ov = view;
        // GO, DONE, or an Enter key-down commits the restore delay. && binds tighter than ||, so
        // the key checks, which need an event (IME actions bring none), form one alternative.
        if (actionId == EditorInfo.IME_ACTION_GO
            || actionId == EditorInfo.IME_ACTION_DONE
            || event != null && event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            final ActionMessage.HotkeyPayload a = ov.currentAction;
            if (a != null && ov.editingRestore) {
                ov.commitRestoreMs(a.delay);
            }
        }
        // Always false, so the TextView still performs its default editor action.
        return false;
    }
}
