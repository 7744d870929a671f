package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's table of fixed BillingResults (R8 name b_2), with the response
 * codes of the BillingClient API: 0 OK, -1 service disconnected, -2 feature not supported,
 * -3 service timeout, 3 billing unavailable, 5 developer error.
 */
public final class b_2 {
    public static final a_2 b = a(-2, "Client does not support acknowledging purchases.");
    public static final a_2 c = a(3, "Billing service unavailable on device.");
    public static final a_2 d = a(5, "Client is already in the process of connecting to billing service.");
    public static final a_2 e = a(5, "Invalid product type.");
    public static final a_2 f = a(-2, "Client does not support extra params.");
    public static final a_2 g = a(5, "Invalid purchase token.");
    public static final a_2 i = a(0, "");
    public static final a_2 j = a(-1, "Service connection is disconnected.");
    public static final a_2 k = a(-3, "Timeout communicating with service.");
    public static final a_2 l = a(-2, "Client does not support subscriptions.");
    public static final a_2 m = a(-2, "Client does not support multi-item purchases.");
    public static final a_2 n = a(-2, "Client does not support offer_id_token.");
    public static final a_2 o = a(-2, "Client does not support ProductDetails.");
    public static final a_2 q = a(5, "No valid listener is set.");

    /** A result with the given code and debug message. */
    public static a_2 a(int code, String message) {
        a_2 result = new a_2();
        result.a = code;
        result.b = message;
        return result;
    }
}
