package com.journeyapps.barcodescanner;

/**
 * Stand-in for zxing-android-embedded's ScanIntentResult: the scanned text, null when the scan was
 * cancelled.
 */
public final class ScanIntentResult {
    private final String contents;

    public ScanIntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
