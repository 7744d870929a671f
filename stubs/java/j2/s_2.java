package j2;

import java.util.List;

/** Stand-in for Play Billing's PurchasesResponseListener (R8 name j2.s_2). */
public interface s_2 {
    void a(com.android.billingclient.api.a_2 result, List purchases);
}
