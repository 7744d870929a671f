package j2;

import com.android.billingclient.api.b_2;

/**
 * Stand-in for Play Billing's queryPurchases timeout (R8 name j2.d0_2): the listener (an s_2)
 * hears SERVICE_TIMEOUT and no purchases.
 */
public final class d0_2 implements Runnable {
    public final e_2 client;
    public final Object listener;

    public d0_2(e_2 client, int kind, Object listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.f.e(androidx.activity.z_2.A(24, 9, b_2.k));
        ((s_2) listener).a(b_2.k, n4.i_2.n);
    }
}
