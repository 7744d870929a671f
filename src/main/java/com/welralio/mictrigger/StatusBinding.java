/*
 * Keeps the status bar's views as final fields, all assigned once in the constructor, so the
 * calibration page holds direct references to each part of the bar.
 */
package com.welralio.mictrigger;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the status bar (include_status) on the calibration page, built by
 * CalibBinding.inflate.
 */
public final class StatusBinding {
    public final FrameLayout leftFrame;
    public final ImageView progressImage;
    public final ImageView micButton;
    public final ImageView returnButton;
    public final ImageView modeIcon;
    public final RelativeLayout progressContainer;
    public final TextView blinkView;
    public final TextView testText;
    public final TextView statusText;
    public final TextView statusTitle;
    public final TextView panelText;

    /**
     * Arguments follow the field order except the eighth, which is the bubble's binding rather
     * than a TextView.
     */
    public StatusBinding(FrameLayout leftFrame, ImageView progressImage, ImageView micButton, ImageView returnButton,
            ImageView modeIcon, RelativeLayout progressContainer, TextView blinkView, com.welralio.mictrigger.FukidashiStatusBinding bubble,
            TextView statusText, TextView statusTitle, TextView panelText) {
        this.leftFrame = leftFrame;
        this.progressImage = progressImage;
        this.micButton = micButton;
        this.returnButton = returnButton;
        this.modeIcon = modeIcon;
        this.progressContainer = progressContainer;
        this.blinkView = blinkView;
        // testText comes from the bubble binding's root view, so a null bubble throws
        // NullPointerException here.
        this.testText = bubble.rootView;
        this.statusText = statusText;
        this.statusTitle = statusTitle;
        this.panelText = panelText;
    }
}
