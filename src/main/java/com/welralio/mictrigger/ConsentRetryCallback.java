/*
 * Handles a failed UMP consent-information update by calling ConsentHelper.load(null). The call is
 * made directly on the main thread; from any other thread, a DispatchTask built with kind 4 and
 * this listener is posted to the helper's handler instead.
 */
package com.welralio.mictrigger;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.runnables.DispatchTask;

public final class ConsentRetryCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final ConsentHelper owner;
    public ConsentRetryCallback(ConsentHelper consentHelper) {
        this.owner = consentHelper;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        if (ConsentHelper.isMainThread()) {
            this.owner.load(null);
        } else {
            this.owner.handler.post(new DispatchTask(4, this));
        }
    }
}
