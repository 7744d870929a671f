/*
 * Stand-in for androidx.preference.PreferenceScreen (androidx.preference:preference, an AAR): the
 * root of a preference XML screen.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
