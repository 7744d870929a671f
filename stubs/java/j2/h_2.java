package j2;

import org.json.JSONObject;

/**
 * Stand-in for Play Billing's ProductDetails (R8 name j2.h_2): parsed JSON (b), product id (c),
 * product type (d), details token (f), serialized doc id (g) and the one-time offer (a()).
 * Only a product details query makes them, and none answers on this device.
 */
public final class h_2 {
    public JSONObject b;
    public String c;
    public String d;
    public String f;
    public String g;
    public Offer offer;

    /** One-time purchase offer details: the offer token (a). */
    public static final class Offer {
        public String a;
    }

    public Offer a() {
        return offer;
    }
}
