/*
 * Stand-in for androidx.preference.ListPreference (androidx.preference:preference, an AAR): a tap opens a single-choice dialog of android:entries, and the
 * matching android:entryValues item is stored as a string.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    public String mValue;

    final CharSequence[] entries, entryValues;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.entries, android.R.attr.entryValues});
        entries = a.getTextArray(0);
        entryValues = a.getTextArray(1);
        a.recycle();
    }

    int indexOfValue() {
        for (int i = 0; i < entryValues.length; i++) {
            if (TextUtils.equals(entryValues[i], mValue)) return i;
        }
        return -1;
    }

    public CharSequence getEntry() {
        int i = indexOfValue();
        return i < 0 ? null : entries[i];
    }

    void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        mValue = value;
        persistString(value);
        if (changed) notifyChanged();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    @Override
    void onClick() {
        // A framework AlertDialog opens straight from the click and stores the pick with no
        // change-listener check, where androidx hands the dialog to the hosting
        // PreferenceFragmentCompat and stores the pick only if callChangeListener allows it.
        new AlertDialog.Builder(mContext).setTitle(title)
                .setSingleChoiceItems(entries, indexOfValue(), (dialog, which) -> {
                    setValue(entryValues[which].toString());
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
