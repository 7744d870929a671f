package j2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for Play Billing's BillingClientImpl (R8 name j2.e_2): the state and members that the
 * client code inlined in BillingManager and StrApplication works on. Connecting binds the Play
 * Store's billing service; no Play Store is on this device, so the client never becomes ready
 * (a() stays false) and every request reports that billing is unavailable or disconnected.
 */
public final class e_2 {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version sent with the bind intent and the buy request. */
    public String b = "6.0.1";
    /** Handler of the main thread. */
    public Handler c = new Handler(Looper.getMainLooper());
    /** Holds the purchases-updated listener. */
    public Broadcasts d = new Broadcasts();
    /** Application context, for binding the service. */
    public Context e;
    public u_2 f = new u_2();
    /** The bound billing service; null while none is bound. */
    public Object g;
    public t_2 h;
    /** Features the bound service supports; all false while none is bound. */
    public boolean i, k, l, m, n, o, p, s;
    public ExecutorService t;

    /** The holder of the purchases-updated listener (BroadcastManager in the library). */
    public static final class Broadcasts {
        public z_2 l = new z_2();

        /** Ends delivery of purchase updates. */
        public void f() {
            l.a = null;
        }
    }

    public e_2(Context context, PurchasesUpdatedListener listener) {
        this.e = context.getApplicationContext();
        this.d.l.a = listener;
    }

    /** isReady(): connected with a bound service. */
    public boolean a() {
        return a == 2 && g != null && h != null;
    }

    /** queryProductDetailsAsync: with no service bound, the listener gets no details. */
    public void b(j_2 params, i_2 listener) {
        a_2 result = e();
        f.e(androidx.activity.z_2.A(2, 7, result));
        listener.f(result, new ArrayList());
    }

    public Handler c() {
        return c;
    }

    /** Reports a purchase flow's result, with no purchases, to the listener on the main thread. */
    public void d(final a_2 result) {
        final PurchasesUpdatedListener listener = d.l.a;
        if (listener != null) {
            c.post(() -> listener.onPurchasesUpdated(result, null));
        }
    }

    /** The result of a request that got no answer: disconnected, or timed out while connected. */
    public a_2 e() {
        return a == 0 || a == 3 ? b_2.j : b_2.k;
    }

    /**
     * Runs the task on the client's executor; when it has not finished within the timeout it is
     * cancelled and onTimeout runs on handler. Returns null when the task could not be started.
     */
    public Future g(Callable task, long timeoutMs, final Runnable onTimeout, Handler handler) {
        try {
            if (t == null) t = Executors.newSingleThreadExecutor();
            final Future future = t.submit(task);
            handler.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    n4.p_2.e("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) onTimeout.run();
                }
            }, (long) (timeoutMs * 0.95));
            return future;
        } catch (Exception ex) {
            n4.p_2.f("BillingClient", "Async task throws exception!", ex);
            return null;
        }
    }
}
