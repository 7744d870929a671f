/*
 * Dispatches a popup-menu choice for one action slot of the MainFragment. Menu id 1 calls
 * copyPanel and id 2 calls pastePanel, both with the group and item index. Id 3 overwrites the
 * slot with a blank ActionMessage, and any other id opens a label editor built from a DVEditName
 * view. The rename path hands the dialog to LabelApplyListener and ActionDialogCancelListener,
 * which share the fragment's dialog, dialogPending and editingPanel fields with this class. Every
 * finishing path sets editingPanel to 0 and refreshes the panels.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

// Context-menu callback for an action slot: item 1 pastes, item 2 assigns the
// copied action, item 3 resets the slot and any other item opens the rename
// dialog. Dismissing the menu ends panel editing and refreshes the panels.
public final class ActionMenuListener implements MenuPopup.MenuListener {
    /**
     * Target fragment whose dialog, dialogPending and editingPanel fields this listener reads and
     * writes.
     */
    public final MainFragment host;
    public final int actionId;
    public final int itemIndex;
    public final int groupIndex;

    public ActionMenuListener(MainFragment host, int actionId, int itemIndex, int groupIndex) {
        this.host = host;
        this.actionId = actionId;
        this.itemIndex = itemIndex;
        this.groupIndex = groupIndex;
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onItemClick(View view, int menuId) {
        BaseActivity mainActivity = host.getMainActivity();
        // Without an activity nothing is done, not even the editing reset.
        if (mainActivity == null) return;
        // Extended ids are replaced by 0x10000 plus the item index, so item index 3 gives 65539;
        // only the reset branch uses the replaced key.
        int actionIdToUse = actionId;
        if (NoiseHistogram.isExtended(actionId)) {
            actionIdToUse = 0x10000 + itemIndex;
        }
        if (menuId == 1) { // Copy
            host.copyPanel(groupIndex, itemIndex);
        } else if (menuId == 2) { // Paste Copied Action
            host.pastePanel(groupIndex, itemIndex);
        } else if (menuId == 3) { // Reset Slot
            // A fresh message with type 0 and no label replaces whatever the slot held, under the
            // possibly replaced key.
            ActionMessage item = new ActionMessage();
            item.id = actionIdToUse;
            item.type = 0;
            item.label = null;
            mainActivity.putPage(actionIdToUse, item);
            host.editingPanel = 0;
            host.refreshPanels(mainActivity);
        } else { // Rename Slot
            BaseActivity activity = host.getMainActivity();
            if (activity != null) {
                Dialog editDialog = host.dialog;
                // Only one rename dialog at a time.
                if (editDialog == null || !editDialog.isShowing()) {
                    // A missing slot skips the editor and falls through to the editing reset
                    // below.
                    ActionMessage slot = activity.getPageItem(actionId);
                    if (slot != null) {
                        DVEditName editName = (DVEditName) LayoutInflater.from(host.getMainActivity())
                                .inflate(R.layout.dialog_editlabel, null);
                        // Icon and title text come from the panel being edited, so editingPanel
                        // must still be set here.
                        int iconRes = PanelViews.getIconRes(host.editingPanel);
                        Object[] formatArgs = {PanelViews.getPanelText(host.editingPanel)};
                        String title = host.getResources().getString(R.string.s_dialog_editactionname, formatArgs);
                        TextView titleView = editName.findViewById(R.id.tv_title);
                        if (titleView != null) {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                            // An empty title hides the title row.
                            if (title != null && title.length() > 0) {
                                titleView.setText(title);
                                titleView.setVisibility(View.VISIBLE);
                            } else {
                                titleView.setVisibility(View.GONE);
                            }
                        }
                        String label = slot.label;
                        TextView labelView = (EditText) editName.findViewById(R.id.et_label);
                        if (labelView != null) {
                            labelView.setText(label == null ? "" : label);
                        }
                        editName.setOnClickApply(new LabelApplyListener(host, actionId, editName));
                        editName.setOnClickCancel(new ViewClickHandler(2, host));
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity,
                                R.style.Theme_FloatingAlertDialog_Wrap);
                        AlertController.AlertParams params = builder.P;
                        params.mView = editName;
                        // Cancelable lets the back button cancel the dialog and run
                        // ActionDialogCancelListener; touches outside are ignored by the next
                        // line.
                        params.mCancelable = true;
                        (host.dialog = builder.create()).setCanceledOnTouchOutside(false);
                        host.dialog.setOnCancelListener(new ActionDialogCancelListener(host));
                        // Clearing dialogPending arms the one-shot guard, so whichever of apply or
                        // cancel fires first handles the dialog and later calls do nothing.
                        host.dialogPending = false;
                        host.dialog.show();
                        MainFragment.applyDialogInsets(host.dialog, editName);
                        // Returning here leaves editingPanel set while the dialog is open; the
                        // apply and cancel listeners clear it afterwards.
                        return;
                    }
                }
                // Reached when a dialog is already showing or the slot is missing.
                host.editingPanel = 0;
                host.refreshPanels(activity);
            }
        }
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
        // Closing the menu without a choice also ends editing.
        host.editingPanel = 0;
        host.refreshPanels(host.getMainActivity());
    }
}
