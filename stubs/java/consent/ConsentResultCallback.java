package consent;

/**
 * Stand-in for UMP's OnConsentInfoUpdateSuccessListener under the name a tool gave it; z5.c_2 is
 * its other name, and a() hands on to onConsentResult().
 */
public interface ConsentResultCallback extends z5.c_2 {
    void onConsentResult();

    @Override
    default void a() {
        onConsentResult();
    }
}
