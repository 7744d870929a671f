package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for UMP's UserMessagingPlatform (the User Messaging Platform SDK is not served):
 * getConsentInformation(context) is the application's consent information, and
 * showPrivacyOptionsForm shows the form as a plain dialog whose dismissal is reported to the
 * listener.
 */
public final class UserMessagingPlatform {
    private static Context application;
    private static ConsentInformation information;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        if (information == null || application != app) {
            application = app;
            information = new ConsentInformation();
        }
        return information;
    }

    /** Shows the form; once it is dismissed it is no longer available. */
    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener onDismissed) {
        final ConsentInformation info = getConsentInformation(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Consent form (stand-in): no choices to make here. Close it to go on.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    info.formAvailable = false;
                    onDismissed.onConsentFormDismissed(null);
                })
                .show();
    }
}
