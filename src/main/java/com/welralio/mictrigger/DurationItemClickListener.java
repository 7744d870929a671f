/*
 * Handles a pick from a duration popup list for one of two action editors: mode 0 edits an
 * AnmActionView's edited.kind, and any other mode edits a VtsActionView's edited.repeatMs.
 * Integer.MAX_VALUE in the list switches the panel to free text entry in its millisecond field,
 * prefilled with the current value in seconds. Any other Integer is stored directly if it changes
 * the value. In both cases the popup is closed through MenuPopup.dismiss, and refreshViews redraws
 * the panel after a change.
 */
package com.welralio.mictrigger;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class DurationItemClickListener implements AdapterView.OnItemClickListener{
    public final int mode;
    public final ConstraintLayout target;

    public DurationItemClickListener(@NonNull final ConstraintLayout target, final int mode){
        this.mode = mode;
        this.target = target;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(@NonNull final AdapterView<?> list, @NonNull final View view, final int position, final long id){
        boolean shouldUpdate = false;
        switch(this.mode){
            case 0:{
                final AnmActionView panel = (AnmActionView)this.target;
                final Object item = list.getItemAtPosition(position);
                // Entries that are not Integers are ignored, and the popup stays open.
                if(!(item instanceof Integer))
                    break;
                if(((Integer)item).intValue() == Integer.MAX_VALUE){
                    panel.editingMs = true;
                    final EditText editTime = panel.findViewById(R.id.et_restorems);
                    // Shows milliseconds as seconds, so a kind of 1500 becomes 1.5. Focus is
                    // requested only after the popup has closed.
                    editTime.setText(""+(panel.edited.kind / 1000.0));
                    panel.refreshViews();
                    MenuPopup.dismiss();
                    editTime.requestFocus();
                }
                else{
                    // There is no update when there is no edited object, when the pick equals the
                    // stored value, or when the pick is zero or less and the stored value is also
                    // zero or less. For example, picking 500 over a stored 500 only closes the
                    // popup.
                    if(((Integer)item).intValue() <= 0 && (panel.edited == null || panel.edited.kind <= 0))
                        shouldUpdate = false;
                    else if(panel.edited == null || ((Integer)item).intValue() == panel.edited.kind)
                        shouldUpdate = false;
                    else
                        shouldUpdate = true;
                    if(shouldUpdate){
                        panel.edited.kind = (Integer)item;
                        panel.refreshViews();
                    }
                    MenuPopup.dismiss();
                }
                break;
            }
            default:{
                final VtsActionView panel = (VtsActionView)this.target;
                final Object item = list.getItemAtPosition(position);
                if(!(item instanceof Integer))
                    break;
                if(((Integer)item).intValue() == Integer.MAX_VALUE){
                    panel.editing = true;
                    final EditText editTime = panel.findViewById(R.id.et_repressms);
                    // Dividing by 1000.0 keeps the fraction, so 250 ms shows as 0.25.
                    editTime.setText(""+(((double)panel.edited.repeatMs) / 1000.0));
                    panel.refreshViews();
                    MenuPopup.dismiss();
                    editTime.requestFocus();
                }
                else{
                    // Applies the same update rule as mode 0 to repeatMs.
                    if(((Integer)item).intValue() <= 0 && (panel.edited == null || panel.edited.repeatMs <= 0))
                        shouldUpdate = false;
                    else if(panel.edited == null || ((Integer)item).intValue() == panel.edited.repeatMs)
                        shouldUpdate = false;
                    else
                        shouldUpdate = true;
                    if(shouldUpdate){
                        panel.edited.repeatMs = (Integer)item;
                        panel.refreshViews();
                    }
                    MenuPopup.dismiss();
                }
                break;
            }
        }
    }
}
