package j2;

import java.util.ArrayList;

/** Stand-in for Play Billing's ProductDetailsResponseListener (R8 name j2.i_2). */
public interface i_2 {
    void f(com.android.billingclient.api.a_2 result, ArrayList productDetails);
}
