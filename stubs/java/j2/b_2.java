package j2;

/** Stand-in for Play Billing's AcknowledgePurchaseResponseListener (R8 name j2.b_2). */
public interface b_2 {
    void a(com.android.billingclient.api.a_2 result);
}
