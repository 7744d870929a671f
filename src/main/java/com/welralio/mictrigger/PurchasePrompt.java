package com.welralio.mictrigger;

/**
 * Holds the name StrApplication.launchPurchase uses for the receiver of the purchase flow's
 * messages.
 */
public final class PurchasePrompt {
    /** BillingManager.PurchaseListener and BillingMessageListener under a third name. */
    public interface PurchaseCallback extends BillingMessageListener {
    }
}
