/*
 * Stand-in for androidx.preference.Preference (androidx.preference:preference, an AAR that Maven
 * can't put on the class path), under the R8 member names the app uses. One row of a preference
 * screen: key, title, summary, icon, visibility, click listener, and its value persisted in the
 * SharedPreferences of its PreferenceManager.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import a1.h_2;

public class Preference {
    // android attributes read from the XML, in ascending id order as obtainStyledAttributes wants
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.enabled,
            android.R.attr.layout, android.R.attr.title, android.R.attr.key,
            android.R.attr.summary, android.R.attr.defaultValue};

    /** mContext */
    public Context j;
    /** mOnClickListener */
    public OnPreferenceClickListener n;
    /** mIconResId */
    public int r;
    /** mIcon */
    public Drawable s;
    /** mKey */
    public String t;
    /** mPersistent */
    public boolean z = true;
    /** mBaseMethodCalled */
    public boolean R;
    /** mSummaryProvider */
    public f_2 T;

    CharSequence title, summary;
    boolean enabled, visible = true;
    int layout;
    Object defaultValue;
    PreferenceManager manager;
    h_2 holder;

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** SummaryProvider */
    public interface f_2 {
        CharSequence a(Preference preference);
    }

    /** BaseSavedState */
    public static class b_2 extends AbsSavedState {
        public b_2(Parcel source) {
            super(source);
        }

        public b_2(Parcelable superState) {
            super(superState);
        }
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        j = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        r = a.getResourceId(0, 0);
        enabled = a.getBoolean(1, true);
        layout = a.getResourceId(2, com.welralio.mictrigger.R.layout.preference_row);
        title = a.getText(3);
        t = a.getString(4);
        summary = a.getText(5);
        if (a.hasValue(6)) defaultValue = r(a, 6);
        a.recycle();
    }

    /** onGetDefaultValue */
    public Object r(TypedArray a, int index) {
        return null;
    }

    /** onSetInitialValue */
    public void u(Object defaultValue) {
    }

    /** onRestoreInstanceState */
    public void s(Parcelable state) {
        R = true;
    }

    /** onSaveInstanceState */
    public Parcelable t() {
        R = true;
        return AbsSavedState.EMPTY_STATE;
    }

    /** Added to a screen: gets its stored value, or its XML default when none is stored. */
    void attach(PreferenceManager preferenceManager) {
        manager = preferenceManager;
        if (shouldPersist() && sharedPreferences().contains(t)) u(null);
        else if (defaultValue != null) u(defaultValue);
    }

    boolean shouldPersist() {
        return manager != null && z && !TextUtils.isEmpty(t);
    }

    SharedPreferences sharedPreferences() {
        return manager.getSharedPreferences();
    }

    /** getPersistedInt */
    public int g(int defaultReturnValue) {
        return shouldPersist() ? sharedPreferences().getInt(t, defaultReturnValue) : defaultReturnValue;
    }

    /** getPersistedString */
    public String h(String defaultReturnValue) {
        return shouldPersist() ? sharedPreferences().getString(t, defaultReturnValue) : defaultReturnValue;
    }

    /** persistInt */
    public void w(int value) {
        if (shouldPersist() && value != g(~value)) sharedPreferences().edit().putInt(t, value).apply();
    }

    /** persistString */
    public void x(String value) {
        if (shouldPersist() && !TextUtils.equals(value, h(null))) {
            sharedPreferences().edit().putString(t, value).apply();
        }
    }

    /** isEnabled */
    public boolean j() {
        return enabled;
    }

    /** shouldDisableDependents */
    public boolean C() {
        return !j();
    }

    /** notifyDependencyChange: no screen of this app declares android:dependency, so none to tell. */
    public void l(boolean disableDependents) {
    }

    /** setSummary */
    public void A(CharSequence text) {
        summary = text;
        k();
    }

    /** setVisible: a hidden preference has no row. */
    public void B(boolean isVisible) {
        if (visible != isVisible) {
            visible = isVisible;
            if (manager != null && manager.rows != null) manager.rows.update();
        }
    }

    /** setIcon(int) */
    public void z(int iconResId) {
        s = j.getDrawable(iconResId);
        r = iconResId;
        k();
    }

    /** notifyChanged: binds the shown row again. */
    public void k() {
        if (holder != null) o(holder);
    }

    /** Adds this preference's row to the rows of a shown screen. */
    void collectRows(List<Preference> rows) {
        rows.add(this);
    }

    /** onBindViewHolder */
    public void o(h_2 holder) {
        holder.a.setOnClickListener(v -> performClick());
        TextView titleView = (TextView) holder.q(android.R.id.title);
        if (titleView != null) titleView.setText(title);
        TextView summaryView = (TextView) holder.q(android.R.id.summary);
        if (summaryView != null) {
            CharSequence text = T != null ? T.a(this) : summary;
            summaryView.setText(text);
            summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        ImageView iconView = (ImageView) holder.q(android.R.id.icon);
        if (iconView != null) {
            if (s == null && r != 0) s = j.getDrawable(r);
            iconView.setImageDrawable(s);
            iconView.setVisibility(s != null ? View.VISIBLE : View.GONE);
        }
    }

    /** onClick: what the preference itself does on a tap (a list or switch changes its value). */
    void onClick() {
    }

    void performClick() {
        if (!j()) return;
        onClick();
        if (n != null) n.onPreferenceClick(this);
    }
}
