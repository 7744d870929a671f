/*
 * Holds app-wide state: whether the app is unlocked, whether it started soon after boot, and a
 * BillingManager that onCreate creates and connects and onTerminate disconnects. onCreate reads
 * the "appstatus" preferences before it builds the billing manager. It also registers itself so
 * that changes to "lastunlocked" are passed on to whatever listeners sit in preferenceListeners.
 * launchPurchase turns the billing manager's loaded product details into flow parameters and
 * checks them. It then builds the request bundle, runs it through the billing client with a 5000
 * ms limit and opens the returned buy intent, and any non-zero outcome is reported to the caller's
 * callback. bind defers that launch onto a given Handler.
 */
package com.welralio.mictrigger;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Main app class.
 */
public class StrApplication extends Application implements BillingManager.BillingHost, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set to true in onCreate, right after unlocked is reset.
     */
    public boolean initialized;
    /**
     * Starts false in onCreate and is then replaced by the stored "lastunlocked" value when the
     * "appstatus" preferences are available.
     */
    public boolean unlocked;
    /**
     * True only when onCreate ran within three minutes of boot and the stored "lastchecked" time
     * lies before that boot.
     */
    public boolean recentlyStarted;
    /**
     * Null until onCreate runs, so hasUnlockKey checks it for null while launchPurchase
     * dereferences it directly.
     */
    public BillingManager billing;
    /**
     * Receivers for "lastunlocked" changes; while this is null, onSharedPreferenceChanged forwards
     * nothing.
     */
    public ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> preferenceListeners = null;

    /**
     * Whether "unlock_key" is among the billing manager's products.
     */
    public final boolean hasUnlockKey() {
        // The field is read once into a local, so the null check and the loop use the same
        // reference.
        BillingManager billing = this.billing;
        if (billing != null) {
            // Matches each owned SKU exactly and case-sensitively and skips null entries; a
            // missing billing manager or an empty list gives false.
            for (String sku : billing.ownedSkus) {
                if (sku != null && sku.equals("unlock_key")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the billing flow parameters for all loaded products and launches the purchase flow.
     */
    public final void launchPurchase(Activity activity, PurchasePrompt.PurchaseCallback callback) {
        BillingManager billing = this.billing;
        // With no loaded product details no flow is attempted: the callback gets
        // billing_flow_internalerror with code 1 and nothing else runs.
        if (billing.productDetailsList.size() <= 0) {
            callback.showError(R.string.billing_flow_internalerror, 1);
        } else {
            // The callback is stored on the billing manager before any launch attempt and replaces
            // any earlier one.
            billing.listener = callback;
            ArrayList<j2.g_2.a_2> productParams = new ArrayList<>();
            for (j2.h_2 details : billing.productDetailsList) {
                // Each product's params pair its details with the offer token from details.a(); a
                // product whose a() is null leaves the token null and hits the
                // NullPointerException below, which aborts the whole launch rather than reporting
                // through the callback.
                j2.g_2.a_2.a_3 paramsBuilder = new j2.g_2.a_2.a_3();
                paramsBuilder.a = details;
                if (details.a() != null) {
                    paramsBuilder.b = details.a().a;
                }
                if (paramsBuilder.a == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (paramsBuilder.b == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                productParams.add(new j2.g_2.a_2(paramsBuilder));
            }
            ArrayList<j2.g_2.a_2> paramsList = new ArrayList<>(productParams);
            boolean hasProducts = !paramsList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            j2.g_2.a_2 firstParams = paramsList.get(0);
            // Every product must share the first product's type in field d, except entries of type
            // "play_pass_subs"; a null entry or a mismatch throws IllegalArgumentException.
            for (int i = 0; i < paramsList.size(); i++) {
                j2.g_2.a_2 params = paramsList.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0 && !params.a.d.equals(firstParams.a.d) && !params.a.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
            // The package name comes from the JSON in field b of the first product; the other
            // products must match it unless either side of the comparison is "play_pass_subs".
            String packageName = firstParams.a.b.optString("packageName");
            for (j2.g_2.a_2 params : paramsList) {
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                        && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            j2.g_2 flowParams = new j2.g_2();
            // flowParams.a becomes true exactly when the first product's JSON has a non-empty
            // packageName. It is the only flag set here that can be true, so it alone decides
            // hasExtraParams below.
            flowParams.a = hasProducts && !paramsList.get(0).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean hasExternalTransaction = !TextUtils.isEmpty(null);
            if (hasOldPurchase && hasExternalTransaction) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // All subscription-update values are zero or null, so no prorationMode, old purchase
            // token or external transaction id ends up in the bundle.
            j2.g_2.b_2 updateParams = new j2.g_2.b_2();
            updateParams.a = null;
            updateParams.c = 0;
            updateParams.d = 0;
            updateParams.b = null;
            flowParams.d = updateParams;
            flowParams.f = new ArrayList<>();
            flowParams.g = false;
            // e keeps the checked params list; the later steps iterate and index it as
            // productList.
            flowParams.e = n4.e_2.t(paramsList);
            j2.e_2 client = billing.client;
            com.android.billingclient.api.a_2 result;
            launch: {
                // When client.d or the a field of its l is null, the result is b_2.q and code 12
                // is recorded through client.f; unlike the other failures, this path does not call
                // client.d(result).
                if (client.d != null && ((j2.z_2) client.d.l).a != null) {
                    if (!client.a()) {
                        result = com.android.billingclient.api.b_2.j;
                        // Every failure record in this method passes 2 as the second argument of A
                        // and varies only the first code; here client.a() returned false, giving
                        // code 2 with b_2.j.
                        client.f.e(androidx.activity.z_2.A(2, 2, result));
                        client.d(result);
                    } else {
                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                        skuDetailsList.addAll(flowParams.f);
                        n4.e_2 productList = flowParams.e;
                        Iterator<SkuDetails> skuIterator = skuDetailsList.iterator();
                        SkuDetails skuDetails = skuIterator.hasNext() ? skuIterator.next() : null;
                        Iterator productIterator = productList.iterator();
                        j2.g_2.a_2 firstProduct = (j2.g_2.a_2) (productIterator.hasNext() ? productIterator.next() : null);
                        if (skuDetails != null) {
                            throw null;
                        }
                        j2.h_2 firstDetails = firstProduct.a;
                        String productId = firstDetails.c;
                        String productType = firstDetails.d;
                        // A "subs" product needs client.i to be true; otherwise the else branch
                        // records code 9 with b_2.l.
                        if (!productType.equals("subs") || client.i) {
                            // Worked case: a first product whose JSON has a non-empty packageName
                            // sets flowParams.a, so hasExtraParams is true and the launch needs
                            // client.k, or it stops with code 18.
                            boolean hasExtraParams = !(flowParams.b == null && flowParams.c == null
                                    && flowParams.d.b == null && flowParams.d.c == 0 && flowParams.d.d == 0
                                    && !flowParams.a && !flowParams.g);
                            checks: {
                                int errorCode;
                                // The checks run in order and the first failure wins: extra params
                                // without client.k (18), more than one SKU details item without
                                // client.o (19), then a non-empty product list without client.p
                                // (20). Each one records its code and calls client.d(result) at
                                // the end of the checks block.
                                if (hasExtraParams && !client.k) {
                                    n4.p_2.e("BillingClient",
                                            "Current client doesn't support extra params for buy intent.");
                                    errorCode = 18;
                                    result = com.android.billingclient.api.b_2.f;
                                } else if (skuDetailsList.size() > 1 && !client.o) {
                                    n4.p_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                                    errorCode = 19;
                                    result = com.android.billingclient.api.b_2.m;
                                } else {
                                    if (productList.isEmpty() || client.p) {
                                        int failureCode;
                                        Handler handler;
                                        Callable callable;
                                        // With client.k true the full bundle is built and sent
                                        // through j2.m_2 with failure code 78. Otherwise only the
                                        // id and type go to j2.n with failure code 80, a path
                                        // reached only when hasExtraParams is false.
                                        if (client.k) {
                                            boolean enablePendingPurchases = client.l;
                                            boolean enableAlternativeBilling = client.s;
                                            String libraryVersion = client.b;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("playBillingLibraryVersion", libraryVersion);
                                            j2.g_2.b_2 subscriptionUpdate = flowParams.d;
                                            int replacementMode = subscriptionUpdate.d;
                                            // A non-zero d value takes precedence over c for
                                            // "prorationMode"; when both are 0 the key is left
                                            // out.
                                            if (replacementMode != 0) {
                                                bundle.putInt("prorationMode", replacementMode);
                                            } else {
                                                int prorationMode = subscriptionUpdate.c;
                                                if (prorationMode != 0) {
                                                    bundle.putInt("prorationMode", prorationMode);
                                                }
                                            }
                                            if (!TextUtils.isEmpty(flowParams.b)) {
                                                bundle.putString("accountId", flowParams.b);
                                            }
                                            if (!TextUtils.isEmpty(flowParams.c)) {
                                                bundle.putString("obfuscatedProfileId", flowParams.c);
                                            }
                                            if (flowParams.g) {
                                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putStringArrayList("skusToReplace",
                                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                                            }
                                            if (!TextUtils.isEmpty(flowParams.d.a)) {
                                                bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("oldSkuPurchaseId", null);
                                            }
                                            if (!TextUtils.isEmpty(flowParams.d.b)) {
                                                bundle.putString("originalExternalTransactionId", flowParams.d.b);
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("paymentsPurchaseParams", null);
                                            }
                                            if (enablePendingPurchases) {
                                                bundle.putBoolean("enablePendingPurchases", true);
                                            }
                                            if (enableAlternativeBilling) {
                                                bundle.putBoolean("enableAlternativeBilling", true);
                                            }
                                            if (!skuDetailsList.isEmpty()) {
                                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                new ArrayList<>();
                                                new ArrayList<>();
                                                new ArrayList<>();
                                                new ArrayList<>();
                                                Iterator<SkuDetails> tokenIterator = skuDetailsList.iterator();
                                                if (tokenIterator.hasNext()) {
                                                    tokenIterator.next();
                                                    throw null;
                                                }
                                                if (!skuDetailsTokens.isEmpty()) {
                                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                }
                                                if (skuDetailsList.size() > 1) {
                                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                                    if (1 < skuDetailsList.size()) {
                                                        skuDetailsList.get(1);
                                                        throw null;
                                                    }
                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                }
                                            } else {
                                                // Because flowParams.f starts empty, this product
                                                // branch is the one taken. Worked case with two
                                                // products: offerTokens gets both offer tokens,
                                                // additionalSkus and additionalSkuTypes get only the
                                                // second product's id and type, and skuDetailsTokens
                                                // and serializedDocIds collect only the non-empty f
                                                // and g values.
                                                ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                ArrayList<String> offerTokens = new ArrayList<>();
                                                ArrayList<String> serializedDocIds = new ArrayList<>();
                                                for (int i = 0; i < productList.size(); i++) {
                                                    j2.g_2.a_2 productParamsItem = (j2.g_2.a_2) productList.get(i);
                                                    j2.h_2 productDetails = productParamsItem.a;
                                                    if (!productDetails.f.isEmpty()) {
                                                        skuDetailsTokens.add(productDetails.f);
                                                    }
                                                    offerTokens.add(productParamsItem.b);
                                                    if (!TextUtils.isEmpty(productDetails.g)) {
                                                        serializedDocIds.add(productDetails.g);
                                                    }
                                                    if (i > 0) {
                                                        additionalSkus.add(((j2.g_2.a_2) productList.get(i)).a.c);
                                                        additionalSkuTypes.add(((j2.g_2.a_2) productList.get(i)).a.d);
                                                    }
                                                }
                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                                if (!skuDetailsTokens.isEmpty()) {
                                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                }
                                                if (!serializedDocIds.isEmpty()) {
                                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                }
                                                if (!additionalSkus.isEmpty()) {
                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                }
                                            }
                                            // The product branch above always sets
                                            // SKU_OFFER_ID_TOKEN_LIST, so a client with m false
                                            // stops here with b_2.n and code 21 and jumps past the
                                            // request entirely.
                                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                                result = com.android.billingclient.api.b_2.n;
                                                client.f.e(androidx.activity.z_2.A(21, 2, result));
                                                client.d(result);
                                                break launch;
                                            }
                                            if (skuDetails != null) {
                                                throw null;
                                            }
                                            boolean hasSkuPackageName;
                                            // Setting hasSkuPackageName is what later lets the
                                            // request use version 15.
                                            if (!TextUtils.isEmpty(firstProduct.a.b.optString("packageName"))) {
                                                bundle.putString("skuPackageName", firstProduct.a.b.optString("packageName"));
                                                hasSkuPackageName = true;
                                            } else {
                                                hasSkuPackageName = false;
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("accountName", null);
                                            }
                                            // A PROXY_PACKAGE extra on the launching activity's
                                            // intent is passed on together with that package's
                                            // versionName, or with "package not found" when the
                                            // package manager does not know it; a null intent is
                                            // only logged.
                                            Intent activityIntent = activity.getIntent();
                                            if (activityIntent == null) {
                                                n4.p_2.e("BillingClient", "Activity's intent is null.");
                                            } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                                bundle.putString("proxyPackage", proxyPackage);
                                                try {
                                                    bundle.putString("proxyPackageVersion",
                                                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    bundle.putString("proxyPackageVersion", "package not found");
                                                }
                                            }
                                            // The first match wins: 17 when client.p is set and
                                            // products exist, 15 when client.n is set and a
                                            // package name was put, 9 when client.l is set, and 6
                                            // otherwise. For example, p false, n true and a
                                            // package name give 15.
                                            int apiVersion = client.p && !productList.isEmpty() ? 17
                                                    : client.n && hasSkuPackageName ? 15 : client.l ? 9 : 6;
                                            failureCode = 78;
                                            callable = new j2.m_2(client, apiVersion, productId, productType, flowParams, bundle);
                                            handler = client.c;
                                        } else {
                                            failureCode = 80;
                                            callable = new j2.n(client, productId, productType);
                                            handler = client.c;
                                        }
                                        // client.g receives the callable, a 5000 ms value and the
                                        // handler; a null Future is treated as a failure with code
                                        // 25 and b_2.j.
                                        Future future = client.g(callable, 5000L, null, handler);
                                        request: {
                                            int exceptionCode;
                                            try {
                                                if (future == null) {
                                                    result = com.android.billingclient.api.b_2.j;
                                                    client.f.e(androidx.activity.z_2.A(25, 2, result));
                                                } else {
                                                    // Waits at most 5000 ms for the response bundle; a
                                                    // timeout or cancellation goes to the first catch
                                                    // and any other exception to the second.
                                                    Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                    int responseCode = n4.p_2.a(response, "BillingClient");
                                                    String debugMessage = n4.p_2.c(response, "BillingClient");
                                                    // Response code 0 opens ProxyBillingActivity
                                                    // carrying the BUY_INTENT PendingIntent and leaves
                                                    // through break request. An exception thrown by
                                                    // startActivity itself is caught below as code 5.
                                                    if (responseCode == 0) {
                                                        Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                                        buyIntent.putExtra("BUY_INTENT",
                                                                (PendingIntent) response.getParcelable("BUY_INTENT"));
                                                        activity.startActivity(buyIntent);
                                                        break request;
                                                    }
                                                    n4.p_2.e("BillingClient",
                                                            "Unable to buy item, Error response code: " + responseCode);
                                                    result = com.android.billingclient.api.b_2.a(responseCode, debugMessage);
                                                    // Code 23 is recorded when a response bundle
                                                    // existed, and otherwise the branch's failure code,
                                                    // 78 or 80.
                                                    client.f.e(androidx.activity.z_2.A(response != null ? 23 : failureCode, 2, result));
                                                }
                                                client.d(result);
                                                break checks;
                                            } catch (TimeoutException | CancellationException e) {
                                                n4.p_2.f("BillingClient",
                                                        "Time out while launching billing flow. Try to reconnect", e);
                                                exceptionCode = 4;
                                                result = com.android.billingclient.api.b_2.k;
                                            } catch (Exception e) {
                                                n4.p_2.f("BillingClient",
                                                        "Exception while launching billing flow. Try to reconnect", e);
                                                exceptionCode = 5;
                                                result = com.android.billingclient.api.b_2.j;
                                            }
                                            client.f.e(androidx.activity.z_2.A(exceptionCode, 2, result));
                                            client.d(result);
                                            break checks;
                                        }
                                        // Reached only through break request, that is, after the
                                        // buy intent was started; every failure path leaves
                                        // through break checks instead.
                                        result = com.android.billingclient.api.b_2.i;
                                        break launch;
                                    }
                                    n4.p_2.e("BillingClient",
                                            "Current client doesn't support purchases with ProductDetails.");
                                    errorCode = 20;
                                    result = com.android.billingclient.api.b_2.o;
                                }
                                client.f.e(androidx.activity.z_2.A(errorCode, 2, result));
                                client.d(result);
                            }
                        } else {
                            n4.p_2.e("BillingClient", "Current client doesn't support subscriptions.");
                            result = com.android.billingclient.api.b_2.l;
                            client.f.e(androidx.activity.z_2.A(9, 2, result));
                            client.d(result);
                        }
                    }
                } else {
                    result = com.android.billingclient.api.b_2.q;
                    client.f.e(androidx.activity.z_2.A(12, 2, result));
                }
            }
            // Only the numeric a of the result is checked: any non-zero value goes to the callback
            // as billing_flow_launchfail with that number, and zero sends nothing.
            int launchResult = result.a;
            if (launchResult != 0) {
                callback.showError(R.string.billing_flow_launchfail, launchResult);
            }
        }
    }

    /**
     * The purchase offered from a snackbar's action: the flow is launched from the activity's
     * handler, and the activity receives its messages.
     */
    public final void bind(final MainActivityBase activity, Handler handler) {
        // The post defers launchPurchase to the handler's thread. The activity serves both as the
        // Activity that starts the buy intent and as the callback that receives errors.
        handler.post(() -> launchPurchase(activity, activity));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        unlocked = false;
        initialized = true;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // at most three minutes since boot
        recentlyStarted = elapsedRealtime <= 180000L;
        // Preferences are read before the billing manager is built, so unlocked and
        // recentlyStarted are settled first.
        SharedPreferences prefs = getSharedPreferences("appstatus", MODE_PRIVATE);
        if (prefs != null) {
            unlocked = prefs.getBoolean("lastunlocked", false);
            long lastChecked = prefs.getLong("lastchecked", 0L);
            // already checked since this boot
            if (recentlyStarted && System.currentTimeMillis() - lastChecked <= elapsedRealtime) {
                // Worked case: booted 60000 ms ago and last checked 30000 ms ago gives 30000 <=
                // 60000, so the flag is cleared. A missing "lastchecked" (0) makes the difference
                // far larger than elapsedRealtime, so the flag stays true.
                recentlyStarted = false;
            }
            // The listener sits on the same "appstatus" file, so only changes there reach
            // onSharedPreferenceChanged.
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        // This application object is passed for both constructor parameters.
        billing = new BillingManager(this, this);

        preferenceListeners = null;
        // The connection starts last, after the stored state has been loaded.
        billing.startConnection(true);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || key == null || preferenceListeners == null) {
            return;
        }
        // Only "lastunlocked" is relayed and other keys are ignored; the unlocked field itself is
        // not updated here.
        if (key.equals("lastunlocked")) {
            for (SharedPreferences.OnSharedPreferenceChangeListener l : preferenceListeners) {
                l.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
    }

    @Override
    public final void onTerminate() {
        // The connection is ended only if onCreate built a billing manager, and before the
        // superclass teardown.
        if (billing != null) {
            billing.endConnection();
        }
        super.onTerminate();
    }
}
