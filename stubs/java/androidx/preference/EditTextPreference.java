/*
 * Stand-in for androidx.preference.EditTextPreference (androidx.preference:preference, an AAR),
 * a preference holding a stored text. No screen of this
 * app declares one; the app only reads its text for the summary.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends Preference {
    public String mText;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        mText = getPersistedString((String) defaultValue);
    }
}
