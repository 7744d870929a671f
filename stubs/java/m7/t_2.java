package m7;

/**
 * Stand-in for zxing-android-embedded's ScanIntentResult (R8 name m7.t_2): the scanned text (a),
 * null when the scan was cancelled.
 */
public final class t_2 {
    public final String a;

    public t_2(String contents) {
        this.a = contents;
    }
}
