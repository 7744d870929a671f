package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for zxing-android-embedded's CaptureActivity, the camera scanner screen. There is no
 * camera here: the text in front of the camera comes as the SCAN_RESULT extra of the intent that
 * starts it, and the screen returns it at once as the scan; with none, the scan is cancelled.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("SCAN_RESULT");
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
