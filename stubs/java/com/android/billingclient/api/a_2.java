package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (R8 name a_2): a response code (a) and a debug
 * message (b).
 */
public final class a_2 {
    public int a;
    public String b;
}
