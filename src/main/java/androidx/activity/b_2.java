package androidx.activity;

/**
 * String-concatenation helpers that R8 outlined from the app's code.
 */
public final class b_2 {
    public static String d(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder f(String s) {
        return new StringBuilder(s);
    }
}
