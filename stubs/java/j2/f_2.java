package j2;

/** Stand-in for Play Billing's BillingClientStateListener (R8 name j2.f_2): setup finished. */
public interface f_2 {
    void a(com.android.billingclient.api.a_2 result);
}
