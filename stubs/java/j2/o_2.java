package j2;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's acknowledgePurchase task (R8 name j2.o_2). With no billing service
 * to ask on this device, the listener hears the client's no-answer result.
 */
public final class o_2 implements Callable<Object> {
    public final e_2 client;
    public final a_2 params;
    public final b_2 listener;

    public o_2(e_2 client, a_2 params, b_2 listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final com.android.billingclient.api.a_2 result = client.e();
        client.c.post(() -> listener.a(result));
        return null;
    }
}
