/*
 * Performs one of three actions chosen by kind. Kind 0 passes the click to
 * ActionHost.onStepClicked, and kind 1 opens the billing dialog on a MainActivityBase. Any other
 * kind builds and shows the manage-page tutorial dialog for a SettingsFragment.PagesFragment.
 * target must have the type its kind expects, or the cast throws.
 */
package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

public final class StepBillingHelpClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public StepBillingHelpClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActionHost.onStepClicked((ActionHost) this.target, view);
                return;
            case 1:
                MainActivityBase mainActivity = (MainActivityBase) this.target;
                Object lock = MainActivityBase.lock;
                mainActivity.showBillingDialog();
                return;
            default:
                SettingsFragment.PagesFragment pagesFragment = (SettingsFragment.PagesFragment) this.target;
                // The tutorial layout is inflated without a parent because it becomes the dialog's
                // content view below.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(pagesFragment.getContext()).inflate(R.layout.tutorial_managepage, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.tv_keyright);
                if (textView != null) {
                    MainActivityBase mainActivity2 = pagesFragment.getMainActivity();
                    // When the activity reports isUnlocked, the tv_keyright label shows the
                    // extra-panels off icon on its left; otherwise the inflated default is kept.
                    if (mainActivity2 != null && mainActivity2.isUnlocked()) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_addextrapanels_off, 0, 0, 0);
                    }
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(pagesFragment.getContext(), R.style.Theme_TutorialDialog_Wrap);
                AlertController.AlertParams params = builder.P;
                params.mView = linearLayout;
                // The dialog can be cancelled with back or, once created, by touching outside, and
                // either cancel goes to a CancelDispatcher of kind 2 for this fragment.
                params.mCancelable = true;
                pagesFragment.dialog = builder.create();
                pagesFragment.dialog.setCanceledOnTouchOutside(true);
                pagesFragment.dialog.setOnCancelListener(new CancelDispatcher(2, pagesFragment));
                // Tapping anywhere on the tutorial content runs TutorialOkClickListener kind 1,
                // which calls the fragment's dismissDialog.
                linearLayout.setOnClickListener(new TutorialOkClickListener(1, pagesFragment));
                pagesFragment.dialog.show();
                MainFragment.applyDialogInsets(pagesFragment.dialog, linearLayout);
                return;
        }
    }
}
