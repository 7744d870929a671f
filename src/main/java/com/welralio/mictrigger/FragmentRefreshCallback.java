/*
 * When app info finishes loading, walks every fragment held by the owning activity's support
 * fragment manager and asks each MainFragment to refresh its listen state; other fragments are
 * left alone.
 */
package com.welralio.mictrigger;

import androidx.fragment.app.Fragment;

public final class FragmentRefreshCallback implements AppInfoCache.OnAppInfoLoadedListener {
    public final MainActivityBase owner;

    public FragmentRefreshCallback(MainActivityBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onAppInfoLoaded() {
        for (Fragment fragment : this.owner.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof MainFragment) {
                ((MainFragment) fragment).refreshListenState();
            }
        }
    }
}
