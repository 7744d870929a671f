package com.welralio.mictrigger;

import consent.ConsentCallback;
import app.runnables.DispatchTask;

/**
 * Reloads consent information once it is ready, always from the main thread.
 */
public final class ConsentRetryCallback implements ConsentCallback {
    public final ConsentHelper owner;
    public ConsentRetryCallback(ConsentHelper consentHelper) {
        this.owner = consentHelper;
    }

    @Override
    public final void onConsentReady() {
        if (ConsentHelper.isMainThread()) {
            this.owner.load(null);
        } else {
            // Off the main thread, the load is posted to the helper's handler as a DispatchTask
            // that wraps this callback.
            this.owner.handler.post(new DispatchTask(4, this));
        }
    }
}
