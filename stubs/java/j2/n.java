package j2;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's plain buy-intent request (R8 name j2.n). With no billing service to
 * ask on this device, the answer carries the client's no-answer code and no buy intent.
 */
public final class n implements Callable<Bundle> {
    public final e_2 client;

    public n(e_2 client, String productId, String productType) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", client.e().a);
        response.putString("DEBUG_MESSAGE", client.e().b);
        return response;
    }
}
