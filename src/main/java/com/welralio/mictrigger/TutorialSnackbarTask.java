package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class TutorialSnackbarTask implements Runnable {
    public final MainFragment activity; public final int iconRes, textRes;
    public TutorialSnackbarTask(MainFragment activity) { this.activity = activity; iconRes = R.drawable.ic_circle_mic_off; textRes = R.string.snackbar_tutorialstart; }
    @Override public void run() {
        TextView balloon = activity.fukidashiStatusText;
        // If the balloon view is absent, nothing is shown. The later lines read the field again
        // rather than using `balloon`.
        if(balloon != null) {
            balloon.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            activity.fukidashiStatusText.setText(textRes);
            activity.fukidashiStatusText.setVisibility(View.VISIBLE);
        }
    }
}
