package j2;

/** Stand-in for Play Billing's AcknowledgePurchaseParams (R8 name j2.a_2): the purchase token. */
public final class a_2 {
    public String a;
}
