/*
 * Connects to the Play billing service and reads the user's in-app purchases into the owned and
 * pending SKU lists. It acknowledges purchases and keeps the queried product details.
 * startConnection binds the service when needed; once a connection result with code 0 arrives, it
 * calls queryPurchases, and the purchase callback fills ownedSkus through addOwnedSkus and,
 * outside a restore, acknowledges each purchase. Failures from the client are logged with a
 * numeric code and then handed to the same listener as a real result, so callers see a single path
 * for both. Many result paths end by setting the host's initialized flag to false.
 */
package com.welralio.mictrigger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 *  Helps interaction with "Google Play Billing Library".
 */

final public class BillingManager implements j2.i_2 {

    public interface PurchaseListener {
        void showMessage(int resId);
        void showError(int resId, int responseCode);
    }
    /**
     * Set to null by endConnection.
     */
    public PurchaseListener listener;

    /*
        Host notified when loading of the billing state has finished.
    */
    public interface BillingHost {
    }
    /**
     * Must be a StrApplication at run time, because the callbacks cast it to that class to reset
     * its initialized flag. Most callbacks skip the reset when it is null, but f casts it
     * unguarded, so f needs a non-null host.
     */
    public BillingHost host;
    /**
     * ownedSkus and pendingSkus are kept apart: adding a SKU to one removes it from the other, and
     * neither takes a duplicate.
     */
    public final ArrayList<String> ownedSkus = new ArrayList<>();    // owned Sku strings
    public final ArrayList pendingSkus = new ArrayList();    // Sku strings in pending processing

    /**
     * Replaced as a whole by f, and only when a query succeeds with a non-empty list; otherwise
     * the previous details stay.
     */
    public final ArrayList<j2.h_2> productDetailsList = new ArrayList<>();
    
    public j2.e_2 client;


    /**
     * BillingManager constructor
     *
     * @param host notified when loading has finished
     */
    public BillingManager(@NonNull final Context context, @NonNull final BillingHost host) {
        final u2.t_2 listener = new u2.t_2(this);
        this.host = host;
        // A null context throws before any client is built; the host has already been stored by
        // then.
        if (null == context) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        client = new j2.e_2(context, listener);
    }

    /*
        Drops the listener and closes the connection to the billing service.
    */
    public final void endConnection() {
        if (null != listener) {
            listener = null;
        }
        // The teardown below runs only when a client exists and client.a() is true; otherwise the
        // client's field a is left unchanged rather than being set to 3.
        if (null == client || !client.a()) return;
        final j2.e_2 billingClient = client;
        billingClient.f.f(androidx.activity.z_2.H(12));
        // All teardown steps share one try block, so an exception in one step skips the rest and
        // is only logged, while finally still sets field a to 3.
        try {
            if (billingClient.d != null) {
                billingClient.d.f();
            }
            if (billingClient.h != null) {
                final j2.t_2 connection = billingClient.h;
                // Field c is cleared and b is set while holding the lock object in the
                // connection's field a, so other code synchronising on it sees both changes
                // together.
                synchronized (connection.a) {
                    connection.c = null;
                    connection.b = true;
                }
            }
            // Unbinding requires both h and g; h is set to null afterwards, so a later pass skips
            // this block.
            if (billingClient.h != null && billingClient.g != null) {
                n4.p_2.d("BillingClient", "Unbinding from service.");
                billingClient.e.unbindService(billingClient.h);
                billingClient.h = null;
            }
            billingClient.g = null;
            // shutdownNow interrupts running tasks and drops queued ones; the field is then
            // cleared.
            final ExecutorService executor = billingClient.t;
            if (executor != null) {
                executor.shutdownNow();
                billingClient.t = null;
            }
        } catch (Exception e) {
            n4.p_2.f("BillingClient", "There was an exception while ending connection!", e);
        } finally {
            // In startConnection, a value of 3 takes the branch that logs that the client is
            // closed and reports error code 38, so a closed client is not bound again.
            billingClient.a = 3;
        }
    }

    /**
     * When client.a() is true, the purchase query runs at once. Otherwise a state listener is
     * built that runs the same query after a connection result, and the code below either binds
     * the service or reports a failure to that listener synchronously. isRestore is passed through
     * to queryPurchases unchanged.
     */
    public final void startConnection(final boolean isRestore) {
        if (client.a()) {
            // queryPurchases returns false only when client.a() is false, and then the host's
            // initialized flag is reset here.
            if (!queryPurchases(isRestore)) {
                if (null != host) ((StrApplication)host).initialized = false;
            }
        } else {
            final j2.e_2 billingClient = client;
            final j2.f_2 stateListener = new j2.f_2() {
                public final void a(com.android.billingclient.api.a_2 billingResult) {
                    final int responseCode = billingResult.a;
                    // Any non-zero response code counts as failure; only code 0 goes on to the
                    // purchase query.
                    if (responseCode != 0) {
                        if (null != host) ((StrApplication)host).initialized = false;
                        return;
                    }
                    if (queryPurchases(isRestore)) return;
                    if (null != host) ((StrApplication)host).initialized = false;
                }
            };
            if (billingClient.a()) {
                n4.p_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
                billingClient.f.f(androidx.activity.z_2.H(6));
                stateListener.a(com.android.billingclient.api.b_2.i);
                return;
            }
            // reason starts at 1 and becomes 39, 40 or 41 depending on where binding fails; it is
            // logged together with the unavailable result. For example, a resolved service with no
            // serviceInfo leaves it at 1.
            int reason = 1;
            final j2.u_2 logger;
            final int errorCode;
            final com.android.billingclient.api.a_2 result;
            // A field a equal to 1 reports error 37 without starting a second bind; the value 1 is
            // set just before a bind is started below.
            if (billingClient.a == 1) {
                n4.p_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
                logger = billingClient.f;
                errorCode = 37;
                result = com.android.billingclient.api.b_2.d;
            } else {
                // Any value other than 1 or 3 starts a new bind: field a becomes 1, a connection
                // object built around the state listener is stored in h, and the billing intent is
                // resolved against the com.android.vending package.
                if (billingClient.a != 3) {
                    billingClient.a = 1;
                    n4.p_2.d("BillingClient", "Starting in-app billing setup.");
                    billingClient.h = new j2.t_2(billingClient, stateListener);
                    final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    final List<ResolveInfo> services =
                            billingClient.e.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        final ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            final String packageName = serviceInfo.packageName;
                            final String className = serviceInfo.name;
                            // Only the first resolved service is tried, and only if it belongs to
                            // com.android.vending and has a class name; otherwise reason 40 is
                            // used.
                            if ("com.android.vending".equals(packageName) && className != null) {
                                final ComponentName component = new ComponentName(packageName, className);
                                final Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                bindIntent.putExtra("playBillingLibraryVersion", billingClient.b);
                                // A true result ends the call here. The state listener was given
                                // to the connection object in h and is not called from this method
                                // on this path.
                                if (billingClient.e.bindService(bindIntent, billingClient.h, 1)) {
                                    n4.p_2.d("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                n4.p_2.e("BillingClient", "Connection to Billing service is blocked.");
                                reason = 39;
                            } else {
                                n4.p_2.e("BillingClient", "The device doesn't have valid Play Store.");
                                reason = 40;
                            }
                        }
                    } else {
                        reason = 41;
                    }
                    // Every bind failure reaches this point: field a goes back to 0, the reason is
                    // logged, and the state listener is called synchronously with the unavailable
                    // result.
                    billingClient.a = 0;
                    n4.p_2.d("BillingClient", "Billing service unavailable on device.");
                    final j2.u_2 unavailableLogger = billingClient.f;
                    final com.android.billingclient.api.a_2 unavailable = com.android.billingclient.api.b_2.c;
                    unavailableLogger.e(androidx.activity.z_2.A(reason, 6, unavailable));
                    stateListener.a(unavailable);
                    return;
                }
                n4.p_2.e("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                logger = billingClient.f;
                errorCode = 38;
                result = com.android.billingclient.api.b_2.j;
            }
            // Shared tail for the already-connecting (37) and closed-client (38) cases: the code
            // is logged and the result is then passed to the state listener synchronously.
            logger.e(androidx.activity.z_2.A(errorCode, 6, result));
            stateListener.a(result);
        }
    }

    /**
     * Returns false only when client.a() is false at entry. Every other path returns true even if
     * the query later fails, because failures are delivered to the callback instead.
     */
    @SuppressWarnings("unchecked")
    public final boolean queryPurchases(final boolean isRestore) {
        if (!client.a()) return false;
        final j2.e_2 billingClient = client;

        class PurchaseUpdateListener implements j2.s_2 {
            public final void a(@NonNull com.android.billingclient.api.a_2 queryResult,
                                   final List purchases) {
                int responseCode = queryResult.a;
                if (responseCode == 0) {
                    final Iterator it = purchases.iterator();
                    while (it.hasNext()) addOwnedSkus((Purchase) it.next());
                    if (!isRestore) {
                        final Iterator consume = purchases.iterator();
                        while (consume.hasNext()) acknowledgePurchase((Purchase)consume.next());
                    }
                    if (null == host) return;
                    ((StrApplication)host).initialized = false;
                } else {
                    if (responseCode != 1) return;
                    if (isRestore) return; // in restore process
                    if (null == host) return;
                    ((StrApplication)host).initialized = false;
                }
            }
        }
        // The top-level PurchaseUpdateListener answers (it also recomputes and saves the unlock);
        // the local class above is a partial copy of it.
        final j2.s_2 callback = new com.welralio.mictrigger.PurchaseUpdateListener(this, isRestore);
        final j2.u_2 logger;
        final int errorCode;
        final com.android.billingclient.api.a_2 result;
        // client.a() is checked again here; a false result is reported as error code 2 through the
        // callback rather than by returning false.
        if (!billingClient.a()) {
            logger = billingClient.f;
            errorCode = 2;
            result = com.android.billingclient.api.b_2.j;
        } else {
            if (!TextUtils.isEmpty("inapp")) {
                // The query is handed to the client's g with a 30000 ms timeout and a second
                // object built on the same callback. A null return makes this method deliver a
                // timeout result, logged with 25 and 9, to the callback itself.
                if (billingClient.g(new j2.q_2(billingClient, "inapp", callback), 30000L,
                        new j2.d0_2(billingClient, 0, callback), billingClient.c()) == null) {
                    final com.android.billingclient.api.a_2 timeout = billingClient.e();
                    billingClient.f.e(androidx.activity.z_2.A(25, 9, timeout));
                    final n4.c_2 ignored = n4.e_2.k;
                    callback.a(timeout, n4.i_2.n);
                }
                return true;
            }
            n4.p_2.e("BillingClient", "Please provide a valid product type.");
            logger = billingClient.f;
            errorCode = 50;
            result = com.android.billingclient.api.b_2.e;
        }
        logger.e(androidx.activity.z_2.A(errorCode, 9, result));
        final n4.c_2 ignored = n4.e_2.k;
        callback.a(result, n4.i_2.n);
        return true;
    }

    /**
     * Moves each SKU of the purchase into ownedSkus and removes it from pendingSkus. For example,
     * pending [pro] and owned [] with a purchase listing pro gives pending [] and owned [pro]. A
     * null purchase changes nothing.
     */
    public final void addOwnedSkus(final Purchase purchase) {
        if (null == purchase) return;
        final ArrayList skus = (ArrayList) purchase.a();    // array of "sku" JSON values
        final Iterator it = skus.iterator();
        String sku;
        while (it.hasNext()) {
            sku = (String) it.next();
            pendingSkus.remove(sku);
            if (!ownedSkus.contains(sku)) ownedSkus.add(sku);
        }
    }

    /**
     * Mirror of addOwnedSkus: the purchase's SKUs go into pendingSkus and leave ownedSkus, so
     * after the call none of them is in both lists.
     */
    public final void addPendingSkus(final Purchase purchase) {
        if (null == purchase) return;
        final ArrayList skus = (ArrayList) purchase.a();    // array of "sku" JSON values
        final Iterator it = skus.iterator();
        String sku;
        while (it.hasNext()) {
            sku = (String) it.next();
            ownedSkus.remove(sku);
            if (!pendingSkus.contains(sku)) pendingSkus.add(sku);
        }
    }


    /**
     * The purchase must not be null, because its JSON is read unchecked. The token comes from
     * "token", with "purchaseToken" as a fallback; a purchase with neither key gives an empty
     * token and reaches the error-26 branch, so nothing is sent.
     */
    @SuppressWarnings("unchecked")
    public final void acknowledgePurchase(final Purchase purchase) {
        final j2.e_2 billingClient = client;
        final JSONObject json = purchase.c;
        final String purchaseToken = json.optString("token", json.optString("purchaseToken"));
        if (null == purchaseToken) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        j2.a_2 params = new j2.a_2();
        params.a = purchaseToken;
        // Whatever the result, this listener only resets the host's initialized flag; the response
        // code is not inspected.
        class AcknowledgePurchaseResponseListener implements j2.b_2 {
            public final void a(@NonNull com.android.billingclient.api.a_2 billingResult) {
                if (null == host) return;
                ((StrApplication)host).initialized = false;
            }
        }
        final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener();
        final j2.u_2 logger;
        final int errorCode;
        final com.android.billingclient.api.a_2 result;
        if (!billingClient.a()) {
            logger = billingClient.f;
            errorCode = 2;
            result = com.android.billingclient.api.b_2.j;
        } else if (TextUtils.isEmpty(params.a)) {
            n4.p_2.e("BillingClient", "Please provide a valid purchase token.");
            logger = billingClient.f;
            errorCode = 26;
            result = com.android.billingclient.api.b_2.g;
        } else {
            // When the client's flag l is false, nothing is sent and error 27 is reported instead.
            if (billingClient.l) {
                // Same dispatch pattern as the purchase query: a 30000 ms timeout, and a null
                // return delivers a timeout result logged with 25 and 3.
                if (billingClient.g(new j2.o_2(billingClient, params, listener, 0), 30000L,
                        new j2.b0_2(billingClient, 0, listener), billingClient.c()) == null) {
                    final com.android.billingclient.api.a_2 timeout = billingClient.e();
                    billingClient.f.e(androidx.activity.z_2.A(25, 3, timeout));
                    listener.a(timeout);
                }
                return;
            }
            logger = billingClient.f;
            errorCode = 27;
            result = com.android.billingclient.api.b_2.b;
        }
        // Shared failure tail for codes 2, 26 and 27: the code is logged and the result is passed
        // to the listener synchronously.
        logger.e(androidx.activity.z_2.A(errorCode, 3, result));
        listener.a(result);
    }


    /*
        Receives the queried SKU details.
    */
    public final void f(
                           final @NonNull com.android.billingclient.api.a_2 responseCode,
                           final ArrayList skuDetailsList) {
        // A failed or empty answer keeps the old list; for example, response code 0 with zero
        // details leaves productDetailsList as it was. The host flag is reset in every case.
        if (0 == responseCode.a && skuDetailsList.size() > 0) {
            productDetailsList.clear();
            productDetailsList.addAll(skuDetailsList);
        }
        ((StrApplication)host).initialized = false;
    }
}
