package com.welralio.mictrigger;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class VtsEditorActionListener implements TextView.OnEditorActionListener {
    public final VtsActionView actionView;
    public VtsEditorActionListener(VtsActionView actionView) {
        this.actionView = actionView;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts on GO, DONE or an Enter key-down; event is read only when the action is neither GO
        // nor DONE, and such an action without one (an IME action) passes on.
        if (actionId != EditorInfo.IME_ACTION_GO
                && actionId != EditorInfo.IME_ACTION_DONE
                && (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false; // pass on to other listeners.
        }
        else {
            final ActionMessage.VtsPayload edited = actionView.edited;
            // Commits only while editing, passing the payload's own repeatMs.
            if (null != edited && actionView.editing) {
                actionView.commitRepressMs(edited.repeatMs);
            }
        }
        // Returns false in every case, so default handling still runs after a commit.
        return false;
    }
}
