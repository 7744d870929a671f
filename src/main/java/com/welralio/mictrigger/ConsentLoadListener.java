/*
 * Handles a successful UMP consent-information update. If a consent form is available, it shows
 * the form through ConsentHelper. Otherwise it clears the helper's consentInformation and runs the
 * optional onDone callback.
 */
package com.welralio.mictrigger;

import com.google.android.ump.ConsentInformation;


public final class ConsentLoadListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentHelper host;
    public final MainActivityBase activity;
    public final Runnable onDone;
    public ConsentLoadListener(ConsentHelper host, MainActivity activity, DeferredCleanupRunnable onDone) {
        this.host = host;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentInformation form = host.consentInformation;
        if (form != null && form.isConsentFormAvailable()) {
            host.show(this.activity, null, false);
            return;
        }
        host.consentInformation = null;
        if (this.onDone != null) {
            // onDone runs directly when the caller is already on the main thread; otherwise it is
            // posted to the helper's handler.
            if (ConsentHelper.isMainThread()) {
                this.onDone.run();
            } else {
                host.handler.post(this.onDone);
            }
        }
    }
}
