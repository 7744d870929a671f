package z5;

/** Stand-in for UMP's ConsentInformation.OnConsentInfoUpdateSuccessListener (R8 name z5.c_2). */
public interface c_2 {
    void a();
}
