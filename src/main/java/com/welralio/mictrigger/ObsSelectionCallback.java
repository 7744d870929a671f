/*
 * Callback run when an OBS action editor is saved. It closes the editing dialog, detaches the
 * editor view and, when both an activity and an action exist, stores the action as a slot on the
 * page at the stored index. The slot data is newline-separated text built from the action's
 * fields. A restore delay that is not among the editor's offered options is remembered in
 * preferences as a custom value. Editing state is always reset and the panels redrawn at the end.
 */
package com.welralio.mictrigger;

import java.util.Iterator;

public final class ObsSelectionCallback implements ObsActionView.ActionListener {
    public final MainFragment owner;
    public final String name;
    public final ObsActionView view;
    public final int index;

    public ObsSelectionCallback(MainFragment owner, String name, ObsActionView view, int index) {
        this.owner = owner;
        this.name = name;
        this.view = view;
        this.index = index;
    }

    public final void onSaved(ActionMessage.HotkeyPayload action) {
        MainFragment owner = this.owner;
        String name = this.name;
        ObsActionView actionView = this.view;
        int index = this.index;

        owner.dismissDialog();
        owner.dialog = null;
        MainFragment.detachFromParent(actionView);

        MainActivity activity = owner.getMainActivity();
        if (activity != null && action != null) {
            ActionMessage slot = new ActionMessage();
            slot.id = index;
            slot.type = 16;

            String label = action.label;
            String[] keys = action.keys;
            String[] modifiers = action.modifiers;
            int delay = action.delay;
            int flags = action.flags;
            StringBuilder keysStr = new StringBuilder();
            if (keys != null && keys.length > 0) {
                keysStr.append(MiscUtils.joinWithSectionSeparator(keys));
            }
            // This newline is added even when there are no keys, so the line count stays fixed,
            // and modifiers come last with no trailing newline; for example, flags 2, delay 100,
            // label Scene, no keys and no modifiers give "2\n100\nScene\n\n".
            keysStr.append("\n");

            StringBuilder modifiersStr = new StringBuilder();
            if (modifiers != null && modifiers.length > 0) {
                modifiersStr.append(MiscUtils.joinWithSectionSeparator(modifiers));
            }

            // payload lines: flags, delay, label, keys, modifiers
            StringBuilder sb = new StringBuilder();
            sb.append(flags);
            sb.append("\n");
            sb.append(delay);
            sb.append("\n");
            sb.append(label != null ? label : "");
            sb.append("\n");
            sb.append(keysStr);
            sb.append(modifiersStr);
            String payload = sb.toString();

            // The mask -4 clears the two lowest flag bits of the new slot.
            slot.flags &= -4;
            slot.label = name;
            slot.key = "#OBS";
            slot.data = payload;
            activity.putPage(index, slot);

            int restoreDelay = action.delay;

            boolean known = false;
            Iterator<Integer> it = actionView.getRestoreDelayOptions().iterator();
            while (it.hasNext()) {
                Integer option = it.next();
                // The comparison unboxes the Integer option, so it compares numbers, not object
                // identity.
                if (option != null && option == restoreDelay) {
                    known = true;
                    break;
                }
            }

            if (!known) {
                activity.prefs.edit().putInt("custom_restorems", action.delay).apply();
            }
        }

        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
