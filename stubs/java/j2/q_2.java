package j2;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's queryPurchases task (R8 name j2.q_2). With no billing service to
 * ask on this device, the listener hears the client's no-answer result and no purchases.
 */
public final class q_2 implements Callable<Object> {
    public final e_2 client;
    public final String type;
    public final s_2 listener;

    public q_2(e_2 client, String type, s_2 listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final com.android.billingclient.api.a_2 result = client.e();
        client.c.post(() -> listener.a(result, n4.i_2.n));
        return null;
    }
}
