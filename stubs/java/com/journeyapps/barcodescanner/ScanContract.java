package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Stand-in for zxing-android-embedded's ScanContract as registered for a result on an activity
 * (the ActivityResultLauncher of ScanOptions): launch(options) starts CaptureActivity for a
 * result, and the activity hands its onActivityResult here, which gives the callback the scan as
 * a ScanIntentResult.
 */
public final class ScanContract {
    public final Activity activity;
    public final int requestCode;
    public final ActivityResultCallback callback;

    public ScanContract(Activity activity, int requestCode, ActivityResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public void launch(ScanOptions options) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        if (options.desiredBarcodeFormats != null) intent.putExtra("SCAN_FORMATS", String.join(",", options.desiredBarcodeFormats));
        for (Map.Entry<String, Object> extra : options.moreExtras.entrySet()) {
            if (extra.getValue() instanceof Boolean) {
                intent.putExtra(extra.getKey(), (Boolean) extra.getValue());
            } else {
                intent.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Returns false for the result of another request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        String text = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
        callback.onActivityResult(new ScanIntentResult(text));
        return true;
    }
}
