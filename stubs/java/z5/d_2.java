package z5;

/** Stand-in for UMP's ConsentForm.OnConsentFormDismissedListener (R8 name z5.d_2). */
public interface d_2 {
    void a();
}
