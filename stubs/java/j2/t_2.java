package j2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.b_2;

/**
 * Stand-in for Play Billing's BillingServiceConnection (R8 name j2.t_2): the connection to the
 * Play Store's billing service, with its lock (a), its ended flag (b) and the setup listener (c).
 * No billing service interface exists on this device, so a connection that does come up is
 * reported as billing unavailable and the client stays disconnected.
 */
public final class t_2 implements ServiceConnection {
    public final Object a = new Object();
    public boolean b;
    public f_2 c;
    public final e_2 client;

    public t_2(e_2 client, f_2 listener) {
        this.client = client;
        this.c = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        f_2 listener;
        synchronized (a) {
            if (b) return;
            listener = c;
        }
        client.a = 0;
        if (listener != null) listener.a(b_2.c);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.g = null;
        client.a = 0;
    }
}
