package com.google.android.ump;

/** Stand-in for UMP's ConsentForm: the listener told when the form is dismissed. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
