package n4;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for play_billing's BillingHelper (R8 name n4.p_2): reading a service answer bundle and
 * logging.
 */
public final class p_2 {
    /** The answer's RESPONSE_CODE; 6 (error) for a missing bundle or code. */
    public static int a(Bundle response, String tag) {
        if (response == null) {
            e(tag, "Unexpected null bundle received!");
            return 6;
        }
        return response.getInt("RESPONSE_CODE", 6);
    }

    /** The answer's DEBUG_MESSAGE, or "". */
    public static String c(Bundle response, String tag) {
        return response == null ? "" : response.getString("DEBUG_MESSAGE", "");
    }

    public static void d(String tag, String message) {
        Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        Log.w(tag, message);
    }

    public static void f(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
