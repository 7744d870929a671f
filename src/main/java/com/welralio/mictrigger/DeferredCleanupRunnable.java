package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

/**
 * Kind 0 disconnects and clears the plugin and controller clients, and the screens show it.
 * Other kinds walk the fragments calling attachAdsIfReady/refreshHeader.
 */
public final class DeferredCleanupRunnable implements Runnable {
	
    public final BaseActivity owner;
    public final int kind;

    public DeferredCleanupRunnable(int argKind, BaseActivity argOwner) {
        this.kind = argKind;
        this.owner = argOwner;
    }

	@Override
    public final void run() {
        switch (kind) {
			case 0:
				BaseActivity activity = this.owner;
				VSPlugin vs = activity.vtsPlugin;
				// Each client is disconnected before its field is cleared; the OBS client
				// only when it is set.
				if (vs != null) {
					vs.disconnect();
					activity.vtsPlugin = null;
				}
				ObsController client = activity.obsClient;
				if (client != null) {
					client.disconnect();
					activity.obsClient = null;
				}
				activity.refreshFragments();
				break;
			default:
				for (androidx.fragment.app.Fragment frg : this.owner.getSupportFragmentManager().getFragments()) {
					// Null entries are skipped; a fragment matching both types gets both calls.
					if (frg == null) continue;
					if (frg instanceof MainFragment) {
						((MainFragment)frg).attachAdsIfReady();
					}
					if (frg instanceof ActionHost) {
						((ActionHost)frg).refreshHeader();
					}
				}
		}
		return;
	}
}
