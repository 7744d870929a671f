package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class NextSearchSkipClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public NextSearchSkipClickListener(int k, Object t) { kind=k; target=t; }
    @Override
    public final void onClick(View v) {
        // Kind 0 advances calibration, kind 1 starts a DVVTSws search, and any other kind ends the
        // tutorial.
        switch (kind) {case 0:{ActionHost c = (ActionHost) target;
        c.onNextClick(v);
        break;}case 1:{DVVTSws w=(DVVTSws) target;
        // The searching flag is checked and set under the view's lock, so repeated taps post only
        // one search. It is not cleared here.
        synchronized (w) {
            if (!w.searching) {
                w.searching = true;
                TextView tv=w.findViewById(R.id.tv_search);
                if (tv!=null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_wifi_updown, 0, 0, 0);
                    tv.setText(R.string.s_dialog_searching);
                }
                w.getHandler().post(new TaskRunner(w, 0, tv));
            }
        }
        break;}default:{MainFragment self = (MainFragment) target;
        MainActivity act = self.getMainActivity();
        // The flag is stored only when an activity is attached. The step reset, dismissal and
        // refresh run regardless.
        if (act != null) {
            AppSettings.setTutorialFlag(0xcf, act.prefs);
        }
        self.mTutorialStep = 0;
        self.dismissTutorialDialog();
        self.refreshAll(act);
        break;}}
    }
}
