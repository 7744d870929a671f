package a4;

/**
 * String-concatenation helper that R8 outlined from the app's code.
 */
public final class b_2 {
    public static String c(String a, String b) {
        return a + b;
    }
}
