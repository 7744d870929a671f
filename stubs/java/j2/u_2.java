package j2;

import android.util.Log;

/** Stand-in for Play Billing's BillingLogger (R8 name j2.u_2): writes the log entries to the log. */
public final class u_2 {
    /** Logs a failure entry (androidx.activity.z_2.A). */
    public void e(Object entry) {
        Log.w("BillingLogger", String.valueOf(entry));
    }

    /** Logs a success entry (androidx.activity.z_2.H). */
    public void f(Object entry) {
        Log.v("BillingLogger", String.valueOf(entry));
    }
}
