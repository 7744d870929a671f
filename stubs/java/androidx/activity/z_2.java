package androidx.activity;

/**
 * Stand-in for Play Billing's log-entry builders, which R8 moved under this name: A builds a
 * failure entry (reason, operation, result), H a success entry (operation).
 */
public final class z_2 {
    public static Object A(int reason, int operation, com.android.billingclient.api.a_2 result) {
        return "failure reason=" + reason + " operation=" + operation + " code=" + result.a + " " + result.b;
    }

    public static Object H(int operation) {
        return "success operation=" + operation;
    }
}
