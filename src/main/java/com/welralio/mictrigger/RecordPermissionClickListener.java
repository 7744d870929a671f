/*
 * On a dialog button press, records that a microphone permission request is in progress, along
 * with its start time, and then asks the system for RECORD_AUDIO with request code 0. The state
 * and time are set before the request is issued.
 */
package com.welralio.mictrigger;

import android.Manifest;
import android.content.DialogInterface;

final public class RecordPermissionClickListener implements DialogInterface.OnClickListener {

    public final int requestCode;
    public final MainActivityBase activity;

    public RecordPermissionClickListener(MainActivityBase parent) {
        activity = parent;
        requestCode = 0;   // permission request code
    }

    @Override
    public final void onClick(
            @SuppressWarnings("Unused") final DialogInterface dialog,
            @SuppressWarnings("Unused") final int button) {
        activity.permissionRequestState = 1;
        activity.permissionRequestTime = System.currentTimeMillis();
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

}
