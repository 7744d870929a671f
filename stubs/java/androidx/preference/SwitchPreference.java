/*
 * Stand-in for androidx.preference.SwitchPreference (androidx.preference:preference, an AAR), under
 * the R8 member names the app uses: a row with a switch; a tap flips it and stores the boolean.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import a1.h_2;

public class SwitchPreference extends Preference {
    /** mChecked */
    public boolean V;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setChecked(boolean checked) {
        boolean changed = V != checked;
        V = checked;
        if (shouldPersist()) sharedPreferences().edit().putBoolean(t, checked).apply();
        if (changed) k();
    }

    @Override
    public Object r(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    public void u(Object defaultValue) {
        boolean value = defaultValue != null && (Boolean) defaultValue;
        setChecked(shouldPersist() ? sharedPreferences().getBoolean(t, value) : value);
    }

    @Override
    void onClick() {
        setChecked(!V);
    }

    @Override
    public void o(h_2 holder) {
        super.o(holder);
        CompoundButton button = (CompoundButton) holder.q(android.R.id.checkbox);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setChecked(V);
        }
    }
}
