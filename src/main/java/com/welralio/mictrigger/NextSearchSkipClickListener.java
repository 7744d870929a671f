/*
 * Routes a click by kind: kind 0 forwards it to an ActionHost's onNextClick, kind 1 starts a
 * search on a DVVTSws panel, and any other kind skips the tutorial of a MainFragment.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class NextSearchSkipClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public NextSearchSkipClickListener(int kind, Object target) { this.kind=kind; this.target=target; }
    @Override
    public final void onClick(View v) {
        switch (kind) {case 0:{ActionHost host = (ActionHost) target;
        host.onNextClick(v);
        break;}case 1:{DVVTSws settings=(DVVTSws) target;
        // The check and set of searching happen under the panel's lock, so repeated taps start at
        // most one TaskRunner until the flag is cleared again.
        synchronized (settings) {
            if (!settings.searching) {
                settings.searching = true;
                TextView tv=settings.findViewById(R.id.tv_search);
                if (tv!=null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_wifi_updown, 0, 0, 0);
                    tv.setText(R.string.s_dialog_searching);
                }
                // The task is posted even when the label view is missing, and it gets that
                // possibly null view.
                settings.getHandler().post(new TaskRunner(settings, 0, tv));
            }
        }
        break;}default:{MainFragment fragment = (MainFragment) target;
        MainActivity activity = fragment.getMainActivity();
        if (activity != null) {
            AppSettings.setTutorialFlag(0xcf, activity.prefs);
        }
        // The step is reset and the dialog closed even without an activity; then only the stored
        // flag is left unwritten.
        fragment.mTutorialStep = 0;
        fragment.dismissTutorialDialog();
        fragment.refreshAll(activity);
        break;}}
    }
}
