package j2;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's BillingFlowParams (R8 name j2.g_2), whose builder the app inlined:
 * package-name flag (a), account id (b), profile id (c), subscription update (d), product
 * details params (e), legacy sku details (f), offer personalised (g).
 */
public final class g_2 {
    public boolean a;
    public String b;
    public String c;
    public b_2 d;
    public n4.e_2 e;
    public ArrayList<SkuDetails> f;
    public boolean g;

    /** ProductDetailsParams: product details (a) and offer token (b). */
    public static final class a_2 {
        public final h_2 a;
        public final String b;

        public a_2(a_3 builder) {
            this.a = builder.a;
            this.b = builder.b;
        }

        /** ProductDetailsParams.Builder. */
        public static final class a_3 {
            public h_2 a;
            public String b;
        }
    }

    /**
     * SubscriptionUpdateParams: old purchase token (a), original external transaction id (b),
     * proration mode (c), replacement mode (d).
     */
    public static final class b_2 {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
