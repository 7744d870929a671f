/*
 * Grid layout manager fixed at one span with vertical scrolling turned off, so the RecyclerView
 * using it never scrolls its items vertically.
 */
package com.welralio.mictrigger;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    public NonScrollingGridLayoutManager(Context context) {
        super(context, 1);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
