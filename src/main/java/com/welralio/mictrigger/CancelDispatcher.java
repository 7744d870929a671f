/*
 * Maps one cancel event to the dismiss routine of the fragment it was built for, choosing by kind;
 * the owner must be of the type that kind expects, or the cast throws ClassCastException.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

/**
 * Cancel listener shared by three dialogs; the kind selects the owner
 * (0 = ActionHost, 1 = MainFragment, otherwise PagesFragment).
 */
public final class CancelDispatcher implements DialogInterface.OnCancelListener {
	
    public final int kind;
    public final androidx.fragment.app.Fragment owner;

    public CancelDispatcher(int argKind, androidx.fragment.app.Fragment argOwner) {
        this.kind = argKind;
        this.owner = argOwner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ActionHost host = (ActionHost) owner;
                host.dismissDialog();
                return;
            case 1:
                MainFragment mf = (MainFragment) owner;
                // Shares dialogPending with the VTS save click, so a cancel after a save, or a
                // second cancel, does not dismiss again.
                if (!mf.dialogPending) {
                    mf.dialogPending = true;
                    mf.dismissDialog();
                }
                return;
            default:
                SettingsFragment.PagesFragment pf = (SettingsFragment.PagesFragment) owner;
                pf.dismissDialog();
                return;
        }
    }
}
