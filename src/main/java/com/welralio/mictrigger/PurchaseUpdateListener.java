/*
 * Takes the billing client's answer to a purchase query and turns it into the application's
 * unlocked state. When the result code is 0, a non-empty purchase list replaces the manager's
 * owned and pending SKU sets. Unacknowledged purchases go to acknowledgePurchase and the rest to
 * addOwnedSkus. The application then recomputes unlocked from whether "unlock_key" is owned, saves
 * it with a check time in the "appstatus" preferences, and may notify preference listeners. With
 * restore set, a parameter object naming "unlock_key" with type "inapp" is passed to the manager's
 * client together with the manager. Otherwise, or if that call throws, the initialized flag is
 * cleared.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchaseUpdateListener implements j2.s_2 {
    public final BillingManager manager;
    public final boolean restore;

    public PurchaseUpdateListener(final BillingManager manager, final boolean restore){
        this.manager = manager;
        this.restore = restore;
    }

    /** The billing client's answer to BillingManager.queryPurchases. */
    @Override
    public void a(final com.android.billingclient.api.a_2 result, final List purchases) {
        onPurchasesResult(result, purchases);
    }

    public void onPurchasesResult(@NonNull final com.android.billingclient.api.a_2 result, @Nullable final List<Purchase> purchases){
        final BillingManager manager = this.manager;
        final boolean restore = this.restore;
        if(result.a == 0){
            // A null or empty list leaves the previous SKU sets as they were, but unlocked is
            // still recomputed below.
            if (purchases != null && purchases.size() > 0) {
                manager.ownedSkus.clear();
                manager.pendingSkus.clear();
                for (final Purchase purchase : purchases){
                    // A purchase is treated as acknowledged unless its "acknowledged" entry is
                    // false, with true as the fallback.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        // unacknowledged purchase
                        manager.acknowledgePurchase(purchase);
                    }
                    else{
                        // owned purchase
                        manager.addOwnedSkus(purchase);
                    }
                }
            }
            if(manager.host != null){
                final StrApplication application = (StrApplication)manager.host;
                if(application.billing != null) {
                    // unlocked is reset and set again only when "unlock_key" is found, so without
                    // that SKU the app is locked.
                    final boolean lastUnlocked = application.unlocked;
                    application.unlocked = false;
                    for (final String sku : application.billing.ownedSkus) {
                        if (sku != null && sku.equals("unlock_key")) {
                            application.unlocked = true;
                            break;
                        }
                    }
                    final SharedPreferences prefs = application.getSharedPreferences("appstatus", Context.MODE_PRIVATE);
                    if(prefs != null){
                        // commit writes synchronously, so the new value is stored before the
                        // listeners below receive prefs.
                        prefs.edit().putBoolean("lastunlocked", application.unlocked)
                                .putLong("lastchecked", System.currentTimeMillis())
                                .commit();
                    }
                    // Listeners are told about "lastunlocked" only when the application is
                    // initialized, was locked before, and is still locked.
                    if (application.initialized && !lastUnlocked && !application.unlocked && application.preferenceListeners != null) {
                        for (final SharedPreferences.OnSharedPreferenceChangeListener listener : application.preferenceListeners){
                            listener.onSharedPreferenceChanged(prefs, "lastunlocked");
                        }
                    }
                    // Before initialization, finding the unlock ends the billing connection and
                    // drops the billing reference.
                    if(!application.initialized && application.unlocked){
                        application.billing.endConnection();
                        application.billing = null;
                    }
                }
            }
        }
        // Without restore, initialized is cleared even when the result code was not 0.
        if(!restore){
            if(manager.host != null)
                ((StrApplication)manager.host).initialized = false;
        }
        if (restore) {
            final List<j2.j_2.b_2> productList = new ArrayList<>();
            final j2.j_2.b_2.a_2 productBuilder = new j2.j_2.b_2.a_2();
            productBuilder.a = "unlock_key";
            productBuilder.b = "inapp";
            productList.add(new j2.j_2.b_2(productBuilder));
            final j2.j_2.a_2 paramsBuilder = new j2.j_2.a_2();
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            // All product types except "play_pass_subs" must match. With the single "inapp"
            // product here, the set holds one entry and the check passes.
            Set<String> productTypes = new HashSet<>();
            for (final j2.j_2.b_2 product : productList) {
                final String productType = product.b;
                if (!"play_pass_subs".equals(productType)) {
                    productTypes.add(productType);
                }
            }
            if (productTypes.size() > 1) {
                throw new IllegalArgumentException(
                        "All products should be of the same product type.");
            }
            paramsBuilder.a = n4.e_2.t(productList);
            final j2.j_2 params = new j2.j_2(paramsBuilder);
            // Any exception from the client call is caught, and its only effect is that
            // initialized is cleared.
            boolean launchSucceeded = true;
            try {
                manager.client.b(params, manager);
            } catch (Exception e) {
                launchSucceeded = false;
            }
            if (!launchSucceeded) {
                if (manager.host != null)
                    ((StrApplication) manager.host).initialized = false;
            }
        }
    }
}
