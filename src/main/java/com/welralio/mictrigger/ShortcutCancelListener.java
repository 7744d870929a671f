/*
 * When the shortcut selector dialog is cancelled, closes it and clears the fragment's dialog
 * reference, detaches the selector view, resets the editing panel to 0, and redraws the panels
 * from the current activity.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class ShortcutCancelListener implements DialogInterface.OnCancelListener {
    public final MainFragment owner;
    public final StrShortcutSelectorView selector;

    public ShortcutCancelListener(MainFragment owner, StrShortcutSelectorView selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainFragment owner = this.owner;
        StrShortcutSelectorView view = this.selector;
        owner.dismissDialog();
        owner.dialog = null;
        MainFragment.detachFromParent(view);
        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
