package z5;

/**
 * Stand-in for UMP's ConsentRequestParameters (R8 name z5.f_2): whether the user is tagged under
 * the age of consent (a).
 */
public final class f_2 {
    public final boolean a;

    public f_2(a_2 builder) {
        this.a = builder.a;
    }

    /** ConsentRequestParameters.Builder. */
    public static final class a_2 {
        public boolean a;
    }
}
