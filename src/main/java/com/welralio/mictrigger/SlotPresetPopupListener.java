/*
 * On any item click, sets the stored settings clsStop and clsLong to fixed values. It writes them
 * into both current and target values at indices 6 and 7, clears steps 4 and 5, then selects the
 * first step not done and redraws.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class SlotPresetPopupListener implements MenuPopup.MenuListener {
    public final ActionHost target;
    public SlotPresetPopupListener(ActionHost t) {
        target = t;
    }
    @Override
    public final void onItemClick(View itemView, int id) {
        AppSettings.SettingsHolder.clsStop = 20480;
        AppSettings.SettingsHolder.clsLong = 192;
        // The chained assignment stores the same value in targetValues and currentValues, so both
        // arrays agree after the reset.
        target.currentValues[6]
            = target.targetValues[6]
            = AppSettings.SettingsHolder.clsStop;
        target.currentValues[7]
            = target.targetValues[7]
            = AppSettings.SettingsHolder.clsLong;
        target.clearStep(4);
        target.clearStep(5);
        // Recomputed after the clears: if steps 0 to 3 are done, nextClearBit(0) now returns 4,
        // the first reopened step.
        target.currentStep = target.doneSteps.nextClearBit(0);
        target.updateViews(target.getMainActivity());
    }
    @Override
    public final void onDismiss() {
    }
}
