package u2;

import app.core2.PurchaseCallback;

import java.util.List;

/**
 * The billing client's purchases-updated listener for a BillingManager (owner): an app lambda
 * that R8 parked under this name. Each purchase flow result goes to PurchaseCallback.
 */
public final class t_2 implements com.android.billingclient.api.PurchasesUpdatedListener {
    public final Object owner;

    public t_2(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onPurchasesUpdated(com.android.billingclient.api.a_2 result, List purchases) {
        new PurchaseCallback(owner).onPurchasesUpdated(result, purchases);
    }
}
