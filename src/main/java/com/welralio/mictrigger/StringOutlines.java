/*
 * Static helpers that join two or three strings with +, where a null part becomes the text "null",
 * or start a StringBuilder from one string.
 */
package com.welralio.mictrigger;

/**
 * String-concatenation helpers shared by the app's code.
 */
public final class StringOutlines {
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }
}
