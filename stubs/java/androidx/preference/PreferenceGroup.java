/*
 * Stand-in for androidx.preference.PreferenceGroup (androidx.preference:preference, an AAR): a
 * preference that holds other preferences in XML order.
 */
package androidx.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    final ArrayList<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    public int getPreferenceCount() {
        return children.size();
    }

    /** findPreference */
    Preference find(String key) {
        if (TextUtils.equals(mKey, key)) return this;
        for (Preference child : children) {
            Preference found = child instanceof PreferenceGroup ? ((PreferenceGroup) child).find(key)
                    : TextUtils.equals(child.mKey, key) ? child : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A category has a title row above its children's rows; a screen has only its children's. */
    @Override
    void collectRows(List<Preference> rows) {
        if (!(this instanceof PreferenceScreen)) rows.add(this);
        for (Preference child : children) {
            if (child.visible) child.collectRows(rows);
        }
    }
}
