/*
 * On any item click, calls copyTargetToCurrent for indices 0 to 5. It then marks steps 0 to 3 as
 * not done, sets their min and max values to -1, selects the first step not done and redraws.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class SlotClearPopupListener implements MenuPopup.MenuListener {
    public final ActionHost target;
    public SlotClearPopupListener(ActionHost t) {
        target = t;
    }
    @Override
    public final void onItemClick(View itemView, int id) {
        target.copyTargetToCurrent(0);
        target.copyTargetToCurrent(1);
        target.copyTargetToCurrent(2);
        target.copyTargetToCurrent(3);
        target.copyTargetToCurrent(4);
        target.copyTargetToCurrent(5);
        // The end index is exclusive, so this clears steps 0, 1, 2 and 3, the same range the two
        // loops below cover.
        target.doneSteps.clear(0, 4);
        for (int i = 0; i < 4; ++i) {
            target.minValues[i] = -1;
        }
        for (int i = 0; i < 4; ++i) {
            target.maxValues[i] = -1;
        }
        // Step 0 was just cleared, so nextClearBit(0) returns 0 and the flow restarts at the first
        // step.
        target.currentStep = target.doneSteps.nextClearBit(0);
        target.updateViews(target.getMainActivity());
    }
    @Override
    public final void onDismiss() {
    }
}
