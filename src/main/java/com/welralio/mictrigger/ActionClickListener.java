/*
 * Handles a click in one of two ways chosen by type. With 0, the target is a DVANMws whose dialog
 * is closed if it is showing. With any other value, the target is a MainFragment: its dialog is
 * closed and a QR-only scan is started through the activity's scanner launcher.
 */
package com.welralio.mictrigger;

import android.view.View;

import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Arrays;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }
    @Override public void onClick(View view) {
        switch(type) {
            case 0: {
                DVANMws page = (DVANMws)target;
                if(page.dialog != null && page.dialog.isShowing()) { page.dialog.dismiss(); }
                break;
            }
            default: {
                MainFragment page = (MainFragment)target;
                // dialogPending is set before the scan starts and is never cleared here, so later
                // taps do nothing until other code resets it.
                if(!page.dialogPending) {
                    page.dialogPending = true;
                    page.dismissDialog();
                    MainActivity activity = page.getMainActivity();
                    activity.qrState = 0;
                    ScanOptions builder = new ScanOptions();
                    builder.desiredBarcodeFormats = Arrays.asList("QR_CODE");
                    String msg = activity.getString(R.string.obs_scanqrcode);
                    if(msg != null) { builder.moreExtras.put("PROMPT_MESSAGE", msg); }
                    // Both extras are stored in moreExtras as Boolean objects: beep turned off,
                    // then barcode image turned on.
                    Boolean settingsToInsert = false; builder.moreExtras.put("BEEP_ENABLED", settingsToInsert);
                    settingsToInsert = true; builder.moreExtras.put("BARCODE_IMAGE_ENABLED", settingsToInsert);
                    activity.scanner.launch(builder);
                }
                break;
            }
        }
    }
}
