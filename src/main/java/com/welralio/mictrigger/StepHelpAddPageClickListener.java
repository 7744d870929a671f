/*
 * Click handler with three behaviors picked by a kind code, each casting the untyped target to its
 * own type. Kind 0 forwards to the host's step handling. Kind 1 builds and shows a cancelable OBS
 * help dialog on the given parent. Any other kind handles an add-page request on the pages
 * fragment. Adding is capped at 16 pages, and beyond two pages it requires an unlocked activity.
 * When allowed, a page-type panel is shown anchored at the clicked view.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

public final class StepHelpAddPageClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public StepHelpAddPageClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ActionHost.onStepClicked((ActionHost) this.target, v);
                break;
            }
            case 1: {
                DVOBSws parent = (DVOBSws) this.target;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                @LayoutRes int resId = R.layout.dialog_obshelp;
                View panel = (LinearLayout) inflater.inflate(resId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext(), R.style.Theme_FloatingAlertDialog);
                // The builder's params are set directly to supply the custom panel view and make
                // the dialog cancelable.
                AlertController.AlertParams params = builder.P;
                params.mView = panel;
                params.mCancelable = true;
                AlertDialog dialog = builder.create();
                // The dialog is stored on the parent before the listeners are attached. Kind 1 of
                // CancelListener and StepCloseSettingsPrevClickListener both receive the parent.
                parent.dialog = dialog;
                dialog.setCanceledOnTouchOutside(true);
                dialog = parent.dialog;
                DialogInterface.OnCancelListener cancel = new CancelListener(1, parent);
                dialog.setOnCancelListener(cancel);
                View.OnClickListener disableButton = new StepCloseSettingsPrevClickListener(1, parent);
                panel.setOnClickListener(disableButton);
                parent.dialog.show();
                MainFragment.applyDialogInsets(parent.dialog, panel);
                break;
            }
            default: {
                SettingsFragment.PagesFragment frag = (SettingsFragment.PagesFragment) this.target;
                MainActivity activity = frag.getMainActivity();
                int currentCount = AppSettings.CommandRegistry.count();
                // At 16 or more pages the add is refused whatever the unlock state, and without an
                // activity nothing is shown.
                if (currentCount >= 16) {
                    if (activity != null) {
                        activity.showSnackbar(R.string.snackbar_cannotaddmorepages, R.color.colorFloatingUIAttention);
                    }
                } else {
                    // A null activity counts as locked.
                    boolean unlocked = activity != null && activity.isUnlocked();
                    // A locked app may hold at most two pages; for example, count 2 while locked
                    // refuses the add, and count 1 proceeds to the panel.
                    if (!unlocked && AppSettings.CommandRegistry.count() >= 2) {
                        if (activity != null) {
                            StrApplication app = activity.getStrApplication();
                            if (app != null) {
                                int feedbackId;
                                // With no billing client the already-owned message is shown; with
                                // billing and an unlock key, the pending message is shown.
                                if (app.billing == null) {
                                    feedbackId = R.string.billing_flow_alreadyowned;
                                } else {
                                    if (!app.hasUnlockKey()) {
                                        // Any current snackbar is dismissed and cleared first, so
                                        // the purchase prompt replaces it.
                                        if (activity.snackbar != null) {
                                            activity.snackbar.dispatchDismiss(3);
                                            activity.snackbar = null;
                                        }

                                        // The return skips the plain feedback snackbar below.
                                        activity.showSnackbarWithAction(activity.getText(R.string.snackbar_unlocktoaddmorepages), activity.getText(R.string.s_menu_purchase), new ClickListener(2, activity));
                                        return;
                                    }
                                    feedbackId = R.string.billing_flow_pending;
                                }
                                activity.showSnackbar(feedbackId, 0);
                            }
                        }
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(frag.getContext());
                        @LayoutRes int resId = R.layout.popup_typepanels;
                        Popup4Panels panel = (Popup4Panels) inflater.inflate(resId, null);
                        panel.setTitleAndIcon(R.drawable.ic_menu_add, R.string.confirm_addpageselecttype);
                        // The unlock state is handed to the panel's listener along with the
                        // fragment.
                        PanelSelectListener listener = new PanelSelectListener(frag, unlocked);
                        panel.setListener(listener);
                        MenuPopup.showMenuInGroup(panel, new NoOpPageTypeMenuListener(), v, R.drawable.floating_list_background, 0, 0);
                    }
                }
            }
        }
    }
}
