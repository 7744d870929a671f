/*
 * Backs out of the app selector dialog on cancel: closes it, drops the fragment's dialog
 * reference, detaches the selector view from its parent and ends panel editing.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class SelectorCancelListener implements DialogInterface.OnCancelListener {
	
    public final MainFragment owner;
    public final StrAppSelectorView selector;

    public SelectorCancelListener(MainFragment owner, StrAppSelectorView selector) {
        this.owner = owner;
        this.selector = selector;
    }

	@Override
    public final void onCancel(DialogInterface d) {
        MainFragment mf = this.owner;
        StrAppSelectorView sel = this.selector;
        mf.dismissDialog();
        mf.dialog = null;
        MainFragment.detachFromParent(sel);
        // Cleared before refreshPanels runs, so the refresh sees no panel under edit.
        mf.editingPanel = 0;
        mf.refreshPanels(mf.getMainActivity());
    }
}
