package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener: the billing client reports the result of
 * a purchase flow here (purchases is null when none came with it).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(a_2 result, List purchases);
}
