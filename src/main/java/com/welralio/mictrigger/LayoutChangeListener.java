package com.welralio.mictrigger;

import android.view.View;

// OnLayoutChangeListener: while the one-shot flag is set and the view has a
// non-zero size, it performs the pending click once and clears the flag.
public final class LayoutChangeListener implements android.view.View.OnLayoutChangeListener {
    public final SettingsFragment.PagesFragment panel;

    public LayoutChangeListener(SettingsFragment.PagesFragment pagesFragment) {
        this.panel = pagesFragment;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        if (panel.pendingFlag) {
            // Right minus left and bottom minus top must both be positive, so zero-sized layout
            // passes are skipped.
            if (i3 - i > 0 && i4 - i2 > 0) {
                panel.addPageClickListener.onClick(view);
                // Cleared after the click, so later layouts do nothing until the flag is set
                // again.
                panel.pendingFlag = false;
            }
        }
    }
}
