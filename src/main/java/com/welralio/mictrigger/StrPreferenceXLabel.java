/*
 * A preference that holds a single string and shows it as its summary. setText() stores and
 * persists the value, tells dependents when the blocking state flips, and triggers a redraw. Both
 * onSetInitialValue() and state restoration pass through setText(). A shared SummaryProvider
 * renders the text and substitutes a resource string when the text is null or empty. Instance
 * state carries the text only when the preference is not persistent.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class StrPreferenceXLabel extends Preference {
	public String text;

    public StrPreferenceXLabel(@NonNull Context context) {
        this(context, null);
    }

    public StrPreferenceXLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Without an explicit style, the dialog-preference style attribute supplies the defaults.
        this(context, attrs, com.welralio.mictrigger.R.attr.dialogPreferenceStyle);
    }

    public StrPreferenceXLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StrPreferenceXLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A single lazily created provider is shared by all instances. It is assigned to
        // mSummaryProvider directly, and notifyChanged() then refreshes the displayed summary.
        if (SummaryProvider.INSTANCE == null) {
            SummaryProvider.INSTANCE = new SummaryProvider();
        }
        mSummaryProvider = SummaryProvider.INSTANCE;
        notifyChanged();
    }
    
	@Override
	public final boolean shouldDisableDependents() {
		return super.shouldDisableDependents();
	}
	
	/**
	 * The dependency state is sampled before and after the change, so notifyDependencyChange()
	 * fires only on a transition rather than on every call.
	 */
	public final void setText(String text) {
		final boolean wasBlocking = super.shouldDisableDependents();

        this.text = text;

        persistString(text);

        final boolean isBlocking = super.shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }

        notifyChanged();
	}
	
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string and reaches onSetInitialValue() as defaultValue.
        return a.getString(index);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only this class's own SavedState is unpacked. Any other state, such as
        // AbsSavedState.EMPTY_STATE, goes to the base class unchanged.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setText(savedState.value);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // The flag is set directly instead of calling super, and Preference checks it after this
        // method returns. A persistent preference returns the empty state because its value is
        // reloaded from storage.
        mBaseMethodCalled = true;
        final AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        if (mPersistent) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.value = text;
        return myState;
    }

    /**
     * A stored string takes precedence over the XML default, and setText() then writes the chosen
     * value back to storage.
     */
    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // A null default becomes the empty string before it passes through getPersistedString().
        setText(getPersistedString(defaultValue == null ? "" : (String) defaultValue));
    }

    /**
     * Parcels the base state followed by the text, and the Parcel constructor reads them back in
     * the same order.
     */
    public static final class SavedState extends Preference.BaseSavedState {
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public String value;

        public SavedState(Parcel source) {
            super(source);
            value = source.readString();
        }
        
        public SavedState(AbsSavedState superState) {
        	super(superState);
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }
    }

    public static final class SummaryProvider
            implements Preference.SummaryProvider {
        public static StrPreferenceXLabel.SummaryProvider INSTANCE;

        @Override
        public final CharSequence provideSummary(@NonNull Preference preference) {
        	StrPreferenceXLabel pref = (StrPreferenceXLabel) preference;
            // For example, null or "" yields the s_dialog_edittext_empty string, while "abc" is
            // returned as it is.
            return (pref.text == null || pref.text.length() <= 0) ? pref
                    .mContext
                    .getText(com.welralio.mictrigger.R.string.s_dialog_edittext_empty) : pref.text;
        }
    }
    
}
