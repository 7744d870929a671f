package com.welralio.mictrigger;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * z0 always returns false; everything else comes from GridLayoutManager.
 */
public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean z0() {
        return false;
    }
}
