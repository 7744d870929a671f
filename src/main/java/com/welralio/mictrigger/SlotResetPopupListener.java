/*
 * On any item click, sets six audio thresholds in AppSettings.SettingsHolder to fixed values and
 * resets its buffer. Those values are mirrored into current and target slots 0 to 5. Steps 0 to 3
 * are then marked not done with min and max set to -1, and the first step not done is selected
 * before redrawing.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class SlotResetPopupListener implements MenuPopup.MenuListener {
    public final ActionHost target;
    public SlotResetPopupListener(ActionHost t) {
        target = t;
    }
    @Override
    public final void onItemClick(View itemView, int id) {
        AppSettings.SettingsHolder.silenceHigh = 300;
        AppSettings.SettingsHolder.resetBuffer();
        AppSettings.SettingsHolder.loudHigh = 800;
        AppSettings.SettingsHolder.coughVolume = 4096;
        AppSettings.SettingsHolder.voiceHigh = 300;
        AppSettings.SettingsHolder.clickNoiseHigh = 1200;
        AppSettings.SettingsHolder.voiceReqHigh = 800;
        // Slot mapping: 0 silenceHigh, 1 loudHigh, 2 coughVolume, 3 voiceHigh, 4 clickNoiseHigh, 5
        // voiceReqHigh. Each slot reads back the field just set above, so these writes must follow
        // the assignments.
        target.currentValues[0]
            = target.targetValues[0]
            = AppSettings.SettingsHolder.silenceHigh;
        target.currentValues[1]
            = target.targetValues[1]
            = AppSettings.SettingsHolder.loudHigh;
        target.currentValues[2]
            = target.targetValues[2]
            = AppSettings.SettingsHolder.coughVolume;
        target.currentValues[3]
            = target.targetValues[3]
            = AppSettings.SettingsHolder.voiceHigh;
        target.currentValues[4]
            = target.targetValues[4]
            = AppSettings.SettingsHolder.clickNoiseHigh;
        target.currentValues[5]
            = target.targetValues[5]
            = AppSettings.SettingsHolder.voiceReqHigh;
        // Only steps 0 to 3 are reopened; steps 4 and 5 keep their done state even though their
        // values were reset too.
        target.doneSteps.clear(0, 4);
        // Min and max for slots 0 to 3 get -1, the same values SlotClearPopupListener writes.
        for (int i = 0; i < 4; ++i) {
            target.minValues[i] = -1;
        }
        for (int i = 0; i < 4; ++i) {
            target.maxValues[i] = -1;
        }
        // Step 0 was just cleared, so nextClearBit(0) yields 0 and the flow starts over at the
        // first step.
        target.currentStep = target.doneSteps.nextClearBit(0);
        target.updateViews(target.getMainActivity());
    }
    @Override
    public final void onDismiss() {
    }
}
