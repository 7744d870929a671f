package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for UMP's UserMessagingPlatform internals (consent_sdk.zzc): a(context).b() is the
 * application's consent information, and showForm shows the consent form as a plain dialog
 * whose dismissal is reported to the listener.
 */
public final class zzc {
    private static zzc instance;
    private final Context application;
    private final zzl information = new zzl();

    private zzc(Context application) {
        this.application = application;
    }

    public static synchronized zzc a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) instance = new zzc(application);
        return instance;
    }

    public zzl b() {
        return information;
    }

    /** Shows the consent form; once it is dismissed it is no longer available. */
    public void showForm(Activity activity, final z5.d_2 onDismissed) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Consent form (stand-in): no choices to make here. Close it to go on.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    information.formAvailable = false;
                    onDismissed.a();
                })
                .show();
    }
}
