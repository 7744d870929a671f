/*
 * Handles a tap on a String item in a popup list and stores it as a label in an action editor.
 * Kind 0 writes slot 1 of an AnmActionView's edited values, and any other kind writes the label of
 * an ObsActionView's current action and then sends it to OBS. Only a real change writes and
 * refreshes, and the popup is dismissed for every String item.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ObsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final ConstraintLayout target;
    public ObsItemClickListener(ConstraintLayout t, int k) { kind=k; target=t; }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {case 0:{boolean changed;
        AnmActionView av = (AnmActionView) target;
        Object item = parent.getItemAtPosition(position);

        if (item instanceof String) {
            String sel = (String) item;
            if (sel.length() <= 0) {
                // An empty choice is a change only when slot 1 holds text now; a null edited
                // action is never a change.
                changed = (av.edited != null && av.edited.valueAt(1).length() > 0);
            } else {
                changed = (av.edited != null && !av.edited.valueAt(1).equals(sel));
            }
            if (changed) {
                av.edited.values[1] = sel;
                av.refreshViews();
            }
            MenuPopup.dismiss();
        }
        break;}default:{boolean changed;
        ObsActionView av = (ObsActionView) target;
        Object item = parent.getItemAtPosition(position);

        if (item instanceof String) {
            String sel = (String) item;
            if (sel.length() <= 0) {
                // An empty choice is a change only when a non-empty label is set now.
                changed = (av.currentAction != null && av.currentAction.label != null && av.currentAction.label.length() > 0);
            } else {
                // A non-empty choice is a change unless it equals the current label, so it is a
                // change when the label is null or empty.
                changed = (av.currentAction != null && !(av.currentAction.label != null && av.currentAction.label.length() > 0 && av.currentAction.label.equals(sel)));
            }
            if (changed) {
                av.currentAction.label = sel;
                av.refreshUi();
                // Toggle and held actions send null instead of the label.
                String text = (av.currentAction.isToggle() || av.currentAction.isHeld()) ? null : av.currentAction.label;
                av.sendToObs(text);
            }
            MenuPopup.dismiss();
        }
        break;}}
    }
}
