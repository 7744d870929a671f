package consent;

/** Stand-in for UMP's OnConsentInfoUpdateFailureListener under the name a tool gave it. */
public interface ConsentCallback {
    void onConsentReady();
}
