/*
 * When the label dialog is cancelled, clears the static SettingsFragment.labelDialog reference so
 * that it no longer points at that dialog.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (null != SettingsFragment.labelDialog) {
            SettingsFragment.labelDialog = null;
        }
    }
}
