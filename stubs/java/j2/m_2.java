package j2;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's buy-intent request with extra params (R8 name j2.m_2). With no
 * billing service to ask on this device, the answer carries the client's no-answer code and no
 * buy intent.
 */
public final class m_2 implements Callable<Bundle> {
    public final e_2 client;

    public m_2(e_2 client, int apiVersion, String productId, String productType, g_2 params, Bundle extras) {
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
