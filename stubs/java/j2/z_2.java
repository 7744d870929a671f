package j2;

import com.android.billingclient.api.PurchasesUpdatedListener;

/** Stand-in for Play Billing's holder of the purchases-updated listener (R8 name j2.z_2). */
public final class z_2 {
    public PurchasesUpdatedListener a;
}
