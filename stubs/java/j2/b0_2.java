package j2;

/**
 * Stand-in for Play Billing's acknowledgePurchase timeout (R8 name j2.b0_2): the listener (a b_2)
 * hears SERVICE_TIMEOUT.
 */
public final class b0_2 implements Runnable {
    public final e_2 client;
    public final Object listener;

    public b0_2(e_2 client, int kind, Object listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.f.e(androidx.activity.z_2.A(24, 3, com.android.billingclient.api.b_2.k));
        ((b_2) listener).a(com.android.billingclient.api.b_2.k);
    }
}
