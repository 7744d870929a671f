package com.journeyapps.barcodescanner;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for zxing-android-embedded's ScanOptions: extras for the scanner screen and the barcode
 * formats wanted.
 */
public final class ScanOptions {
    public final Map<String, Object> moreExtras = new HashMap<>();
    public Collection<String> desiredBarcodeFormats;
}
