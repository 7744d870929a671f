/*
 * Stand-in for androidx.preference.EditTextPreference (androidx.preference:preference, an AAR),
 * under the R8 member names the app uses: a preference holding a stored text. No screen of this
 * app declares one; the app only reads its text for the summary.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends Preference {
    /** mText */
    public String b0;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void u(Object defaultValue) {
        b0 = h((String) defaultValue);
    }
}
