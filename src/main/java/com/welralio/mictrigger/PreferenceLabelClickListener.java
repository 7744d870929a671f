/*
 * Copies the text from the label dialog's input into the StrPreferenceXLabel stored under the
 * given key in the settings' appearance fragment, then closes the dialog.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

public final class PreferenceLabelClickListener implements View.OnClickListener {
    public final SettingsFragment settings;
    public final String key;
    public final EditText input;
    public PreferenceLabelClickListener(SettingsFragment settings, String key, EditText input) {
        this.settings = settings;
        this.key = key;
        this.input = input;
    }
    @Override
    public final void onClick(final View view) {
        SettingsFragment f = this.settings;
        androidx.preference.PreferenceFragmentCompat pfc = f.appearanceFragment;
        if (null != pfc) {
            final String value = this.input.getText().toString();
            final String k = this.key;
            if (null != k) {
                final Preference pref = pfc.findPreference(k);
                // Any other preference type under this key is left unchanged.
                if (pref instanceof StrPreferenceXLabel) {
                    ((StrPreferenceXLabel) pref).setText(value);
                }
            }
        }
        // Runs even when the fragment, key or preference is missing, so the dialog closes whether
        // or not a value was stored.
        SettingsFragment.dismissLabelDialog();
    }
}
