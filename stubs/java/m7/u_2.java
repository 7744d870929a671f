package m7;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for zxing-android-embedded's ScanOptions (R8 name m7.u_2): extras for the scanner
 * screen (a) and the barcode formats wanted (b).
 */
public final class u_2 {
    public final Map<String, Object> a = new HashMap<>();
    public Collection<String> b;
}
