/*
 * Stand-in for androidx.preference.PreferenceManager (androidx.preference:preference, an AAR),
 * under the R8 member names the app uses: holds a fragment's screen and opens the
 * SharedPreferences its preferences are stored in (name and mode set by the app's own code).
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /** mSharedPreferences, opened on first use */
    public SharedPreferences c;
    /** mSharedPreferencesName */
    public String f;
    /** mSharedPreferencesMode */
    public int g;
    /** mPreferenceScreen */
    public PreferenceScreen h;

    final Context context;
    /** the rows of the shown screen, once the fragment's list exists */
    PreferenceFragmentCompat.Rows rows;

    PreferenceManager(Context context) {
        this.context = context;
        f = context.getPackageName() + "_preferences";
    }

    SharedPreferences getSharedPreferences() {
        if (c == null) c = context.getSharedPreferences(f, g);
        return c;
    }

    /** findPreference */
    public Preference a(String key) {
        return h == null ? null : h.find(key);
    }
}
