package com.welralio.mictrigger;

import android.view.View;

/**
 * Restores the audio thresholds to fixed values and restarts calibration steps 0–3.
 */
public final class SlotResetPopupListener implements MenuPopup.MenuListener {
    public final CalibrationFragment target;
    public SlotResetPopupListener(CalibrationFragment t) {
        target = t;
    }
    @Override
    public final void onItemClick(View itemView, int id) {
        AppSettings.Audio.silenceHigh = 300;
        AppSettings.Audio.resetBuffer();
        AppSettings.Audio.loudHigh = 800;
        AppSettings.Audio.coughVolume = 4096;
        AppSettings.Audio.voiceHigh = 300;
        AppSettings.Audio.clickNoiseHigh = 1200;
        AppSettings.Audio.voiceReqHigh = 800;
        // Each restored setting goes into both the current and target slot (0–5), so both arrays
        // match the settings.
        target.currentValues[0]
            = target.targetValues[0]
            = AppSettings.Audio.silenceHigh;
        target.currentValues[1]
            = target.targetValues[1]
            = AppSettings.Audio.loudHigh;
        target.currentValues[2]
            = target.targetValues[2]
            = AppSettings.Audio.coughVolume;
        target.currentValues[3]
            = target.targetValues[3]
            = AppSettings.Audio.voiceHigh;
        target.currentValues[4]
            = target.targetValues[4]
            = AppSettings.Audio.clickNoiseHigh;
        target.currentValues[5]
            = target.targetValues[5]
            = AppSettings.Audio.voiceReqHigh;
        // Steps 0–3 become undone and their min/max return to -1.
        target.doneSteps.clear(0, 4);
        for (int i = 0; i < 4; ++i) {
            target.minValues[i] = -1;
        }
        for (int i = 0; i < 4; ++i) {
            target.maxValues[i] = -1;
        }
        // Bits 0–3 were just cleared, so this is always 0.
        target.currentStep = target.doneSteps.nextClearBit(0);
        target.updateViews(target.getMainActivity());
    }
    @Override
    public final void onDismiss() {
    }
}
