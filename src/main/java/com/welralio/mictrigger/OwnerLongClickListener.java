/*
 * Opens the owner's intro dialog on a long press and returns true, so the press counts as
 * consumed.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class OwnerLongClickListener implements View.OnLongClickListener {
    public final ActionHost owner;
    public OwnerLongClickListener(ActionHost owner) { this.owner=owner; }
    @Override public final boolean onLongClick(View view) {
        owner.showIntroDialog();
        return true;
    }
}
