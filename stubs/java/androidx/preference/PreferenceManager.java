/*
 * Stand-in for androidx.preference.PreferenceManager (androidx.preference:preference, an AAR):
 * holds a fragment's screen and opens the
 * SharedPreferences its preferences are stored in (name and mode set by the app's own code).
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /** Opened on first use. */
    public SharedPreferences mSharedPreferences;
    public String mSharedPreferencesName;
    public int mSharedPreferencesMode;
    public PreferenceScreen mPreferenceScreen;

    final Context context;
    /** the rows of the shown screen, once the fragment's list exists */
    PreferenceFragmentCompat.Rows rows;

    PreferenceManager(Context context) {
        this.context = context;
        mSharedPreferencesName = context.getPackageName() + "_preferences";
    }

    SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) mSharedPreferences = context.getSharedPreferences(mSharedPreferencesName, mSharedPreferencesMode);
        return mSharedPreferences;
    }

    public Preference findPreference(String key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.find(key);
    }
}
