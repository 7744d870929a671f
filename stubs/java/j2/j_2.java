package j2;

/** Stand-in for Play Billing's QueryProductDetailsParams (R8 name j2.j_2): the product list. */
public final class j_2 {
    public final n4.e_2 a;

    public j_2(a_2 builder) {
        this.a = builder.a;
    }

    /** QueryProductDetailsParams.Builder. */
    public static final class a_2 {
        public n4.e_2 a;
    }

    /** QueryProductDetailsParams.Product: product id (a) and type (b). */
    public static final class b_2 {
        public final String a;
        public final String b;

        public b_2(a_2 builder) {
            this.a = builder.a;
            this.b = builder.b;
        }

        /** Product.Builder. */
        public static final class a_2 {
            public String a;
            public String b;
        }
    }
}
