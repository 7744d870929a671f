/*
 * Stand-in for androidx.preference.SwitchPreference (androidx.preference:preference, an AAR): a row with a switch; a tap flips it and stores the boolean.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;


public class SwitchPreference extends Preference {
    public boolean mChecked;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        mChecked = checked;
        if (shouldPersist()) sharedPreferences().edit().putBoolean(mKey, checked).apply();
        if (changed) notifyChanged();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        boolean value = defaultValue != null && (Boolean) defaultValue;
        setChecked(shouldPersist() ? sharedPreferences().getBoolean(mKey, value) : value);
    }

    /**
     * A tap flips the switch directly here, unlike the library, which first offers the new value
     * to the change listener and keeps the old one if it refuses.
     */
    @Override
    void onClick() {
        setChecked(!mChecked);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CompoundButton button = (CompoundButton) holder.findViewById(android.R.id.checkbox);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setChecked(mChecked);
        }
    }
}
