package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's legacy SkuDetails. The app only names the type (an always empty
 * list in the inlined launchBillingFlow).
 */
public final class SkuDetails {
}
