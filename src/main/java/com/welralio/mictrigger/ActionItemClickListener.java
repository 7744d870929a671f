/*
 * Handles a tap on an item in a popup list inside an action editor and writes the chosen value
 * into that editor's action. The kind picks the path: kind 0 treats the target as an AnmActionView
 * and a String item as the new value of slot 3 of its edited values, while any other kind treats
 * the target as an ObsActionView and an Integer item as a delay. The view is refreshed only when
 * the value really changes, and the popup is dismissed whenever an item of the expected type was
 * tapped.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ActionItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final ConstraintLayout target;
    public ActionItemClickListener(ConstraintLayout target, int kind) { this.kind=kind; this.target=target; }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Both branches compute a changed flag first, so a tap on the value already set only
        // dismisses the popup without a refresh.
        switch (kind) {case 0:{boolean changed;
        AnmActionView av = (AnmActionView) target;
        Object item = parent.getItemAtPosition(position);

        if (item instanceof String) {
            String sel = (String) item;
            if (sel.length() <= 0) {
                // An empty selection counts as a change only when slot 3 currently holds text; a
                // null edited action never counts as changed, which keeps the write below from
                // running on null.
                changed = (av.edited != null && av.edited.valueAt(3).length() > 0);
            } else {
                changed = (av.edited != null && !av.edited.valueAt(3).equals(sel));
            }

            if (changed) {
                av.edited.values[3] = sel;
                av.refreshViews();
            }
            MenuPopup.dismiss();
        }
        break;}default:{boolean changed;
        ObsActionView av = (ObsActionView) target;
        Object item = parent.getItemAtPosition(position);

        if (item instanceof Integer) {
            Integer sel = (Integer) item;
            // Integer.MAX_VALUE is not a delay: it switches the view into restore editing and
            // fills the field with the current delay in seconds, so a delay of 1500 shows as
            // "1.5".
            if (sel == Integer.MAX_VALUE) {
                av.editingRestore = true;
                EditText et = av.findViewById(R.id.et_restorems);
                et.setText("" + ((double) av.currentAction.delay / 1000.0d));
                av.refreshUi();
                MenuPopup.dismiss();
                // Focus is requested after the popup is dismissed and the UI refreshed, so the
                // field takes input once the list is gone.
                et.requestFocus();
            } else {
                if (sel > 0) {
                    changed = av.currentAction != null && (sel != av.currentAction.delay);
                } else {
                    // Zero or a negative selection counts as a change only when a positive delay
                    // is set now.
                    changed = (av.currentAction != null && av.currentAction.delay > 0);
                }
                if (changed) {
                    av.currentAction.delay = sel;
                    av.refreshUi();
                }
                MenuPopup.dismiss();
            }
        }
        break;}}
    }
}
