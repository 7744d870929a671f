/*
 * Runs when ImageCache reports a loaded image. For each MainFragment attached to the owner
 * activity, it offers the loaded url to MainFragment.applyPanelIcon under ten different int
 * arguments. If any of those calls reports a change, that fragment refreshes its listen state.
 */
package com.welralio.mictrigger;

public final class PanelIconLoadListener implements ImageCache.ImageLoadListener {
    public final MainActivityBase owner;

    public PanelIconLoadListener(MainActivityBase owner) { this.owner = owner; }

    @Override
    public final void onImageLoaded(String url) {
        final MainActivityBase activity = owner;
        for (final androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Null entries and fragments of any other type are skipped.
            if (f == null || !(f instanceof MainFragment)) continue;
            MainFragment mf = (MainFragment) f;
            // Each call is its own statement, so all ten run even after one returns true; updated
            // only records whether at least one of them succeeded.
            boolean updated = MainFragment.applyPanelIcon(activity, url, 16);
            if (MainFragment.applyPanelIcon(activity, url, 512)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 32)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 4)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 256)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 8)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 1024)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 65537)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 2048)) updated = true;
            if (MainFragment.applyPanelIcon(activity, url, 4096)) updated = true;
            // The refresh happens only when some call returned true, so a url that matches no
            // panel costs no redraw.
            if (updated) {
                mf.refreshListenState();
            }
        }
    }
}
