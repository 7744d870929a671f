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
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (panel.pendingFlag) {
            // Right minus left and bottom minus top must both be positive, so zero-sized layout
            // passes are skipped.
            if (right - left > 0 && bottom - top > 0) {
                panel.addPageClickListener.onClick(view);
                // Cleared after the click, so later layouts do nothing until the flag is set
                // again.
                panel.pendingFlag = false;
            }
        }
    }
}
