package com.welralio.mictrigger;

/**
 * BillingManager.PurchaseListener under the name PurchaseCallback uses: it receives the purchase
 * flow's messages.
 */
public interface BillingMessageListener extends BillingManager.PurchaseListener {
}
