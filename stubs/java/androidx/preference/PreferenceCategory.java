/*
 * Stand-in for androidx.preference.PreferenceCategory (androidx.preference:preference, an AAR): a
 * titled group of preferences within a screen.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
