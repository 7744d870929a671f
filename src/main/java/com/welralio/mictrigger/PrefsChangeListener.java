/*
 * Routes every preference change to the static BaseActivity.onPrefChanged, passing the activity
 * stored at construction and the changed key; the SharedPreferences argument is not passed on.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;

// SharedPreferences.OnSharedPreferenceChangeListener that forwards the changed
// key to BaseActivity.onPrefChanged.
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BaseActivity host;

    public PrefsChangeListener(BaseActivity baseActivity) {
        this.host = baseActivity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        BaseActivity.onPrefChanged(this.host, key);
    }
}
