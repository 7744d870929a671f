package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sets the clicked item as the first value of the action shown in the view.
 */
public final class QuickSceneItemClickListener
        implements android.widget.AdapterView.OnItemClickListener {
    public final AnmActionView actionView;

    public QuickSceneItemClickListener(final AnmActionView actionView) {
        super();
        this.actionView = actionView;
    }

    @Override
    public final void onItemClick(
            final AdapterView<?> sourceList, final View view,
            final int index, final long id) {
        final Object item = sourceList.getItemAtPosition(index);
        if (! (item instanceof String)) {
            return;
        }
        final String selected = (String) item;
        // Ignore a selection that does not change the current value.
        if ((selected.length() > 0)
                    ? ((actionView.edited != null)
                        && (! actionView.edited.valueAt(0).equals(selected)))
                    : ((actionView.edited != null)
                        && (actionView.edited.valueAt(0).length() > 0))) {
            actionView.edited.values[0] = selected;
            actionView.refreshViews();
        }
        MenuPopup.dismiss();
    }
}
