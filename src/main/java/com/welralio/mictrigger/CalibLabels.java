/*
 * Holds the calibration screen's views so callers reach them without lookups. It keeps a frame for
 * the current page, hint, next and reset icons, one StepRow per calibration step, skip and finish
 * text buttons, and a tablet panel.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View binding of the calibration steps (include_calibs), built by CalibBinding.inflate.
 */
public final class CalibLabels {
    public final FrameLayout pageFrame;
    public final ImageView hintButton;
    public final ImageView nextButton;
    public final ImageView resetButton;
    /**
     * The six step rows share the StepRow type, so code can handle them alike.
     */
    public final StepRow silentRow;
    public final StepRow voiceRow;
    public final StepRow coughRow;
    public final StepRow lowRow;
    public final StepRow gapRow;
    public final StepRow longRow;
    public final TextView skipButton;
    public final TextView finishButton;
    public final View tabletPanel;

    /**
     * Only stores the given references and checks nothing, so a null argument leaves that final
     * field null for good.
     */
    public CalibLabels(FrameLayout pageFrame, ImageView hintButton, ImageView nextButton, ImageView resetButton,
            StepRow silentRow, StepRow voiceRow, StepRow coughRow, StepRow lowRow, StepRow gapRow, StepRow longRow,
            TextView skipButton, TextView finishButton, View tabletPanel) {
        this.pageFrame = pageFrame;
        this.hintButton = hintButton;
        this.nextButton = nextButton;
        this.resetButton = resetButton;
        this.silentRow = silentRow;
        this.voiceRow = voiceRow;
        this.coughRow = coughRow;
        this.lowRow = lowRow;
        this.gapRow = gapRow;
        this.longRow = longRow;
        this.skipButton = skipButton;
        this.finishButton = finishButton;
        this.tabletPanel = tabletPanel;
    }
}
