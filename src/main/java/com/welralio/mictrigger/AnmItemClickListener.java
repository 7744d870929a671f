/*
 * Handles a tap on a popup list of strings: the chosen string is stored as value 2 of the action
 * view's edited entry, the views are refreshed only if that value changed, and the popup is then
 * dismissed. Items that are not strings are ignored and leave the popup open.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

final public class AnmItemClickListener implements AdapterView.OnItemClickListener {

    public final AnmActionView actionView;

    public AnmItemClickListener(@NonNull final AnmActionView provider) {
        actionView = provider;
    }

    @Override
    public final void onItemClick(@NonNull final android.widget.AdapterView adapterView,
                                  @SuppressWarnings("Unused") final View view,
                                  final int index,
                                  @SuppressWarnings("Unused") final long id) {
        final Object item = adapterView.getItemAtPosition(index);
        if (item instanceof String) {
            final String itemString = (String) item;
            boolean shouldApply = false;
            // An empty string applies only when the stored value is non-empty. For example, stored
            // "wave" and tapped "" applies; stored "" and tapped "" does nothing.
            if (itemString.length() <= 0) {
                if (null != actionView.edited && actionView.edited.valueAt(2).length() > 0) {
                    shouldApply = true;
                }
            } else if (null != actionView.edited
                    && !actionView.edited.valueAt(2).equals(itemString)) {
                shouldApply = true;
            }
            if (shouldApply) {
                actionView.edited.values[2] = itemString;
                actionView.refreshViews();
            }
            MenuPopup.dismiss();
        }
    }

}
