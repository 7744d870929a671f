package com.welralio.mictrigger;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;

public final class PrefEditorActionListener implements TextView.OnEditorActionListener {

    final public SettingsFragment parent;
    final public String key;

    final public EditText edit;

    public PrefEditorActionListener(SettingsFragment hostFragment, String keyName, EditText editText) {
        parent = hostFragment;
        key = keyName;
        edit = editText;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // GO and DONE go straight through. Any other action id proceeds only for an Enter
        // key-down (an IME action brings no event); otherwise false leaves it to default handling.
        if (EditorInfo.IME_ACTION_GO != actionId && EditorInfo.IME_ACTION_DONE != actionId) {
            // Code for detecting enter key hit
            if (null == event || KeyEvent.ACTION_DOWN != event.getAction()
                    || KeyEvent.KEYCODE_ENTER != event.getKeyCode())
                return false;
        }
        if (null != parent.appearanceFragment) {
            final String name = edit.getText().toString();
            if (null != key) {
                Preference pref = parent.appearanceFragment.findPreference(key);
                // The label changes only when the preference is a StrPreferenceXLabel.
                if (pref instanceof StrPreferenceXLabel) ((StrPreferenceXLabel) pref).setText(name);
            }
        }
        // The dialog closes even when no label was set; returning true consumes the action.
        SettingsFragment.dismissLabelDialog();
        return true;
    }

}
