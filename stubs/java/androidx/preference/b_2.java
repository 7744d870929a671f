/*
 * Stand-in for androidx.preference.PreferenceFragmentCompat under its R8 name b_2 (androidx.preference,
 * an AAR). The code holds a PreferenceFragmentCompat in a b_2 variable, so this is the same class:
 * PreferenceFragmentCompat implements it, and it declares what is called through this name.
 */
package androidx.preference;

public interface b_2 {
    /** findPreference */
    Preference b(String key);
}
