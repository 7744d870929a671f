package com.welralio.mictrigger;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class AnmEditorActionListener implements TextView.OnEditorActionListener {
    public final AnmActionView actionView;
    public AnmEditorActionListener(final AnmActionView actionView) {
        this.actionView = actionView;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Uses the same trigger rule as the VTS listener: GO, DONE or Enter key-down, and event is
        // read only for other actions, which pass on when it is null (an IME action).
        if (actionId != EditorInfo.IME_ACTION_GO
                && actionId != EditorInfo.IME_ACTION_DONE
                && (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false; // pass on to other listeners.
        }
        else {
            final ActionMessage.MacroPayload edited = actionView.edited;
            if (null != edited && actionView.editingMs) {
                actionView.commitRestoreEdit(edited.kind);
            }
        }
        // Always false, so default handling continues even after commit(edited.kind).
        return false;
    }
}
