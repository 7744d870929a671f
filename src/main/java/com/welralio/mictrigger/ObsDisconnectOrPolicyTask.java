package com.welralio.mictrigger;

// Runnable posted by BaseActivity: kind 0 disconnects and clears the OBS client
// and refreshes the fragments; any other kind opens the privacy policy.
public final class ObsDisconnectOrPolicyTask implements Runnable {
    public final int kind;
    public final BaseActivity host;

    public ObsDisconnectOrPolicyTask(int type, BaseActivity baseActivity) {
        this.kind = type;
        this.host = baseActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case KIND_CONTINUE:
                // The client reference is cleared before refreshFragments runs.
                host.obsClient.disconnect();
                host.obsClient = null;
                host.refreshFragments();
                break;
            default:
                host.openPrivacyPolicy();
                break;
        }
    }

    /**
     * Only 0 is named; every other kind value opens the privacy policy.
     */
    private static final int KIND_CONTINUE = 0;
}
