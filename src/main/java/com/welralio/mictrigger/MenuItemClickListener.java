package com.welralio.mictrigger;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

// Click listener for a popup menu row: handles only the first click, dismisses
// the open popup and passes the row's menu id to the ViewCallback.
public final class MenuItemClickListener implements android.view.View.OnClickListener {
    public final MenuPopup.MenuListener listener;
    public final android.view.View view;

    public MenuItemClickListener(MenuPopup.MenuListener callback, android.view.View view) {
        this.listener = callback;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // pending is a static flag shared by all popup rows; once the first click sets it, every
        // later click returns here while it stays set.
        if (MenuPopup.pending) {
            return;
        }
        MenuPopup.pending = true;
        Dialog dialog = MenuPopup.currentDialog;
        // The popup closes before the callback runs.
        if (dialog != null) {
            dialog.dismiss();
            MenuPopup.currentDialog = null;
        }
        // Rows that are not StrMenuItemView still close the popup but send no callback.
        if (view instanceof StrMenuItemView) {
            StrMenuItemView menuItemView = (StrMenuItemView) view;
            int menuId = menuItemView.getMenuId();
            menuItemView.getTitle();
            CompoundButton checkBox = menuItemView.checkBox;
            if (checkBox != null) {
                checkBox.isChecked();
            }
            // The view stored at construction is passed, not the clicked row, along with the row's
            // menu id.
            this.listener.onItemClick(this.view, menuId);
        }
    }
}
