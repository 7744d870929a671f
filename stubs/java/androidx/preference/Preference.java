/*
 * Stand-in for androidx.preference.Preference (androidx.preference:preference, an AAR that Maven
 * can't put on the class path). One row of a preference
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

public class Preference {
    // android attributes read from the XML, in ascending id order as obtainStyledAttributes wants
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.enabled,
            android.R.attr.layout, android.R.attr.title, android.R.attr.key,
            android.R.attr.summary, android.R.attr.defaultValue};

    public Context mContext;
    public OnPreferenceClickListener mOnClickListener;
    public int mIconResId;
    public Drawable mIcon;
    public String mKey;
    public boolean mPersistent = true;
    public boolean mBaseMethodCalled;
    public SummaryProvider mSummaryProvider;

    CharSequence title, summary;
    boolean enabled, visible = true;
    int layout;
    Object defaultValue;
    PreferenceManager manager;
    PreferenceViewHolder holder;

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface SummaryProvider {
        CharSequence provideSummary(Preference preference);
    }

    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        // Only the android: attributes are read; androidx also takes the app: forms (app:key,
        // app:title and so on), which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        mIconResId = a.getResourceId(0, 0);
        enabled = a.getBoolean(1, true);
        layout = a.getResourceId(2, com.welralio.mictrigger.R.layout.preference_row);
        title = a.getText(3);
        mKey = a.getString(4);
        summary = a.getText(5);
        if (a.hasValue(6)) defaultValue = onGetDefaultValue(a, 6);
        a.recycle();
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    public void onSetInitialValue(Object defaultValue) {
    }

    public void onRestoreInstanceState(Parcelable state) {
        mBaseMethodCalled = true;
    }

    public Parcelable onSaveInstanceState() {
        mBaseMethodCalled = true;
        return AbsSavedState.EMPTY_STATE;
    }

    /** Added to a screen: gets its stored value, or its XML default when none is stored. */
    void attach(PreferenceManager preferenceManager) {
        manager = preferenceManager;
        if (shouldPersist() && sharedPreferences().contains(mKey)) onSetInitialValue(null);
        else if (defaultValue != null) onSetInitialValue(defaultValue);
    }

    boolean shouldPersist() {
        return manager != null && mPersistent && !TextUtils.isEmpty(mKey);
    }

    SharedPreferences sharedPreferences() {
        return manager.getSharedPreferences();
    }

    public int getPersistedInt(int defaultReturnValue) {
        return shouldPersist() ? sharedPreferences().getInt(mKey, defaultReturnValue) : defaultReturnValue;
    }

    public String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? sharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    public void persistInt(int value) {
        if (shouldPersist() && value != getPersistedInt(~value)) sharedPreferences().edit().putInt(mKey, value).apply();
    }

    public void persistString(String value) {
        if (shouldPersist() && !TextUtils.equals(value, getPersistedString(null))) {
            sharedPreferences().edit().putString(mKey, value).apply();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    /** No screen of this app declares android:dependency, so none to tell. */
    public void notifyDependencyChange(boolean disableDependents) {
    }

    /**
     * androidx throws IllegalStateException here when a SummaryProvider is set; this stub keeps
     * the text, and the provider's text still wins in onBindViewHolder.
     */
    public void setSummary(CharSequence text) {
        summary = text;
        notifyChanged();
    }

    /** A hidden preference has no row. */
    public void setVisible(boolean isVisible) {
        if (visible != isVisible) {
            visible = isVisible;
            if (manager != null && manager.rows != null) manager.rows.update();
        }
    }

    public void setIcon(int iconResId) {
        mIcon = mContext.getDrawable(iconResId);
        mIconResId = iconResId;
        notifyChanged();
    }

    /** Binds the shown row again. */
    public void notifyChanged() {
        if (holder != null) onBindViewHolder(holder);
    }

    /** Adds this preference's row to the rows of a shown screen. */
    void collectRows(List<Preference> rows) {
        rows.add(this);
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        holder.itemView.setOnClickListener(v -> performClick());
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Unlike androidx, an empty title is set as is instead of hiding the title view, and a
        // disabled preference's row views are not dimmed or disabled; performClick alone checks
        // enabled.
        if (titleView != null) titleView.setText(title);
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence text = mSummaryProvider != null ? mSummaryProvider.provideSummary(this) : summary;
            summaryView.setText(text);
            summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        if (iconView != null) {
            if (mIcon == null && mIconResId != 0) mIcon = mContext.getDrawable(mIconResId);
            iconView.setImageDrawable(mIcon);
            iconView.setVisibility(mIcon != null ? View.VISIBLE : View.GONE);
        }
    }

    /** onClick: what the preference itself does on a tap (a list or switch changes its value). */
    void onClick() {
    }

    void performClick() {
        if (!isEnabled()) return;
        onClick();
        // The listener's boolean is ignored; androidx, when it returns false, goes on to the
        // fragment's onPreferenceTreeClick and the preference's intent, which this stub does not
        // do.
        if (mOnClickListener != null) mOnClickListener.onPreferenceClick(this);
    }
}
