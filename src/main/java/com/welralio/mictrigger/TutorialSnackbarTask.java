/*
 * Runnable that shows a MainFragment's status balloon text view with the ic_circle_mic_off icon on
 * its left and the tutorial start string; if the balloon is null, running it does nothing.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class TutorialSnackbarTask implements Runnable {
    public final MainFragment fragment; public final int iconRes, textRes;
    public TutorialSnackbarTask(MainFragment fragment) { this.fragment = fragment; iconRes = R.drawable.ic_circle_mic_off; textRes = R.string.snackbar_tutorialstart; }
    @Override public void run() {
        TextView balloon = fragment.fukidashiStatusText;
        if(balloon != null) {
            balloon.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            fragment.fukidashiStatusText.setText(textRes);
            fragment.fukidashiStatusText.setVisibility(View.VISIBLE);
        }
    }
}
