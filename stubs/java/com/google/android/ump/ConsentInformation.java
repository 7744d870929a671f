package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for UMP's ConsentInformation. No consent server is reached from this device: an update
 * succeeds at once with consent not required, and leaves the privacy-options form available until
 * it has been shown and dismissed (UserMessagingPlatform.showPrivacyOptionsForm).
 */
public final class ConsentInformation {
    boolean formAvailable;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    /** The success listener is called on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        formAvailable = true;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
