/*
 * Click listener that dispatches on type: 0 passes the view to ActionHost.onStepClicked, 1 shows a
 * help step in the target LinearLayout, 2 closes a MainFragment dialog and refreshes its panels,
 * and any other value sends a back press to a settings page's parent activity.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.LinearLayout;

public final class ViewClickHandler implements View.OnClickListener {
    public final int  type;
    public final Object target;
    public ViewClickHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }
    @Override public void onClick(View view) {
        switch(type) {
            case 0:
                ActionHost.onStepClicked((ActionHost)target, view);
                break;
            case 1:
                MainFragment.showHelpStep(view, (LinearLayout)target, true);
                break;
            case 2: {
                MainFragment page = (MainFragment)target;
                // Once dialogPending is set, later taps do nothing until other code clears it;
                // editingPanel is set to 0 before the panels are refreshed.
                if(!page.dialogPending) { page.dialogPending = true; page.dismissDialog(); page.editingPanel = 0; page.refreshPanels(page.getMainActivity()); }
                break;
            }
            default: {
                SettingsFragment.PagesFragment page = (SettingsFragment.PagesFragment)target;
                ((SettingsFragment)page.mParentFragment).getMainActivity().onBackPressed();
                break;
            }
        }
    }
}
