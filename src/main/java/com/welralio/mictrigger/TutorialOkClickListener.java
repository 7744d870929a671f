/*
 * Handles clicks on tutorial dialogs. Kind 0 asks a MainFragment's activity to open fragment 2
 * with argument 0, and does nothing when the fragment has no activity. Any other kind dismisses a
 * SettingsFragment.PagesFragment's dialog.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class TutorialOkClickListener implements View.OnClickListener {
    public final int kind;
    public final androidx.fragment.app.Fragment target;
    public TutorialOkClickListener(int kind, androidx.fragment.app.Fragment fragment) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        androidx.fragment.app.Fragment fragment = this.target;
        switch (kind) {
            case 0:
                // The fragment must be a MainFragment for kind 0 and a
                // SettingsFragment.PagesFragment otherwise, or the cast throws ClassCastException.
                MainFragment mainFragment = (MainFragment) fragment;
                MainActivityBase mainActivity = mainFragment.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.openFragment(2, 0);
                    return;
                }
                return;
            default:
                ((SettingsFragment.PagesFragment) fragment).dismissDialog();
                return;
        }
    }
}
