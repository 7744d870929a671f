package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for UMP's ConsentInformation (consent_sdk.zzl). No consent server is reached from this
 * device: an update (c) succeeds at once with consent not required, and leaves the privacy-options
 * form available (b()) until it has been shown and dismissed (zzc.showForm).
 */
public final class zzl {
    boolean formAvailable;

    /** Whether a consent form is available to show. */
    public boolean b() {
        return formAvailable;
    }

    /** requestConsentInfoUpdate: the success listener is called on the main thread. */
    public void c(Activity activity, z5.f_2 params, final z5.c_2 onSuccess, consent.ConsentCallback onFailure) {
        formAvailable = true;
        new Handler(Looper.getMainLooper()).post(onSuccess::a);
    }
}
