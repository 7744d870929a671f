/*
 * Handles a long press on a button belonging to an ObsActionView. If the view's current hotkey
 * action holds any keys or modifiers, it pops up a one-item clear menu at the button, and
 * ActionViewResetListener handles that menu. Otherwise the press is left unhandled.
 */
package com.welralio.mictrigger;

import android.view.View;

import java.util.ArrayList;

public final class ClearSourcesLongClickListener implements View.OnLongClickListener {
    public final ObsActionView view;
    public ClearSourcesLongClickListener(ObsActionView view) {
        this.view = view;
    }
    @Override
    public final boolean onLongClick(View button) {
        ObsActionView v = view;
        final ActionMessage.HotkeyPayload mod = v.currentAction;
        if (mod != null
            && (!ObsActionView.isEmptyArray(mod.keys)
                || !ObsActionView.isEmptyArray(mod.modifiers))) {
            ArrayList<MenuPopup.MenuItem> items = MenuPopup.singleItemList(
                v.getResources().getText(R.string.s_dialog_obsscenesources_clearsources),
                R.drawable.ic_menu_delete,
                v.getResources().getColor(R.color.colorTextConfirm));
            MenuPopup.showMenuAtOffset(
                v.getContext(), button, v.getRootView(), items,
                new ActionViewResetListener(v),
                R.drawable.floating_list_background_layered, 0, 0);
            // Returning true consumes the long press, so no normal click fires afterwards.
            return true;
        }
        // There is nothing to clear (no action, or both arrays empty), so the press falls through
        // to the view's default handling.
        return false;
    }
}
