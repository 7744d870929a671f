/*
 * A preference that picks an integer in [min, max] in increments of step through a SeekBar. It can
 * show the value with an optional prefix, suffix, scaling and special min/max labels. The SeekBar
 * works in progress units, where progress = (value - min) / step. ProgressListener maps back with
 * value = progress * step + min and calls setValue(), which clamps, persists and updates the
 * label. Configuration comes from the SeekBarPreference styleable plus unprefixed XML attributes
 * read in the constructor. Views are captured in onBindViewHolder(), so seekBar, valueView and
 * iconView stay null until the row is bound.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class StrPreferenceXSeekBar extends Preference {
	public int premsgId = 0, postmsgId = 0, maxmsgId = 0, minmsgId = 0, min, max, keyProgressIncrement;
	public int step = 1, value, clickDef = 0;
    /**
     * Zero means the factor is not applied; see updateValueText().
     */
    public float divideBy = 0, multiplyBy = 0;
    @NonNull public String preText = "", postText = "", maxText = "", minText = "";
    
    public boolean hasClickDef = false,
    		handleArrowKeys, showValue, alwaysUpdate, iconTintFromTitle = false, iconAlpha = false;
    /**
     * True while the user drags the thumb. With alwaysUpdate off, the value is committed only when
     * the drag ends.
     */
    public boolean tracking;

    public SeekBar seekBar;
    public TextView valueView;
    public ImageView iconView;

    public ProgressListener progressListener = new ProgressListener();

    public KeyListener keyListener = new KeyListener();

    /**
     * Listener reacting to SeekBar progress changes and touch tracking.
     */
    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
		
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// A user move outside a drag, or any user move when alwaysUpdate is set, commits the
        	// value. Other changes only refresh the label. Example: min 10, step 5 and progress 3
        	// give 3 * 5 + 10 = 25.
        	if (fromUser && (alwaysUpdate || !tracking)) {
	            int newValue = seekBar.getProgress() * step + min;
	            if (newValue != value) {
	                setValue(newValue, false);
	            }
        	} else {
        		updateValueText(progress * step + min);
        	}
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        	tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        	// Commits the final dragged position, since changes made during the drag were only
        	// previewed when alwaysUpdate is off.
        	tracking = false;
        	if (seekBar.getProgress() * step + min != value) {
	            int newValue = seekBar.getProgress() * step + min;
	            if (newValue != value) {
	                setValue(newValue, false);
	            }
        	}
        }
    }

    /**
     * Forwards key presses other than DPAD center and enter to the SeekBar;
     * DPAD left/right only when arrow keys are handled.
     */
    private class KeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are forwarded. Returning false leaves the key to other
            // handlers.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            
            if (!handleArrowKeys && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            	return false;
            }
            
            // Center and enter are left unhandled so the row's default handling still applies.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)  {
            	return false;
            }
            
            if (seekBar == null) {
                return false;
            }

            return seekBar.onKeyDown(keyCode, event);
        }
    }

    public StrPreferenceXSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public StrPreferenceXSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, com.welralio.mictrigger.R.attr.seekBarPreferenceStyle);
    }

    public StrPreferenceXSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StrPreferenceXSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        // The indices are positions in R.styleable.SeekBarPreference. min is read first because
        // max is clamped against it.
        min = a.getInt(3, 0);

        int newMax = a.getInt(1, 100);
        // A max below min is raised to min, giving a one-value range; for example, min 50 and max
        // 20 become 50..50.
        newMax = (newMax < min ? min : newMax);
        if (newMax != max) {
            max = newMax;
            notifyChanged();
        }

        int newSeekBarIncrement = a.getInt(4, 0);
        if (newSeekBarIncrement != keyProgressIncrement) {
            // step still holds its initial 1 here because the custom attributes are read further
            // down, so the cap is max - min. For example, a styled increment of -7 with range 0..5
            // becomes min(5, 7) = 5.
            keyProgressIncrement = Math.min((max-min)/step , Math.abs(newSeekBarIncrement));
            notifyChanged();
        }

        handleArrowKeys = a.getBoolean(2, true);
        showValue = a.getBoolean(5, false);
        alwaysUpdate = a.getBoolean(6, false);
        a.recycle();
        
        // These attributes are looked up with a null namespace, so they must be written without a
        // prefix in the XML.
        if (attrs != null) {
            step = attrs.getAttributeIntValue(null, "step", 1);
            premsgId = attrs.getAttributeResourceValue(null, "premsg", 0);
            postmsgId = attrs.getAttributeResourceValue(null, "postmsg", 0);
            maxmsgId = attrs.getAttributeResourceValue(null, "maxmsg", 0);
            minmsgId = attrs.getAttributeResourceValue(null, "minmsg", 0);
            divideBy = attrs.getAttributeFloatValue(null, "showdivideby", 0f);
            multiplyBy = attrs.getAttributeFloatValue(null, "showmultiplyby", 0f);
            iconTintFromTitle = attrs.getAttributeBooleanValue(null, "icontintfromtitle", false);
            iconAlpha = attrs.getAttributeBooleanValue(null, "asiconalpha", false);
            // The fallback min - 1 lies outside the range, so a missing or out-of-range clickdef
            // leaves hasClickDef false and no icon click handler is installed.
            final int cdef = attrs.getAttributeIntValue(null, "clickdef", min-1);
            if (min <= cdef && cdef <= max) {
            	hasClickDef = true;
            	clickDef = cdef;
            } else {
            	hasClickDef = false;
            }
        }
        // A step below 1 is forced to 1, which also keeps the divisions by step in
        // onBindViewHolder() away from zero.
        if (step < 1) {
        	step = 1;
        }
        
        Resources res = context.getResources();
        // getText() returns the fallback "" when the id is 0 or not found, so unset messages
        // become empty strings.
        preText = (String)res.getText(premsgId, "");
        postText = (String)res.getText(postmsgId, "");
        minText = (String)res.getText(minmsgId, "");
        maxText = (String)res.getText(maxmsgId, "");
    }

    /**
     * Clamps to [min, max]. An unchanged value does nothing, so there is then no persistence and
     * no notification. The listeners pass false, which skips notifyChanged() while the SeekBar
     * already shows the position.
     */
    public final void setValue(int seekBarValue, boolean notifyChanged) {
        if (seekBarValue < min) {
            seekBarValue = min;
        }
        if (seekBarValue > max) {
            seekBarValue = max;
        }
        if (seekBarValue != value) {
            value = seekBarValue;
            updateValueText(seekBarValue);
            persistInt(seekBarValue);

            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    public final void updateValueText(final int v) {
    	// Returns early while the row is unbound or showValue is off, and the icon alpha below is
    	// skipped in that case as well.
    	if (valueView == null) return;
    	String vText = "";
        // A non-empty max or min label replaces the number at the ends of the range. max is
        // checked first, so when min == max the max label wins.
        if (v == max && maxText != null && maxText.length() > 0) {
        	vText = maxText;
        } else if (v == min && minText != null && minText.length() > 0) {
        	vText = minText;
        } else {
	        String value = "";
	        // Scaling applies multiplyBy and then divideBy, each only when non-zero, and formats
	        // the result to two decimals. For example, v 25 with multiplyBy 2 and divideBy 4 gives
	        // "12.50". With both factors zero, the plain integer is shown.
	        if (divideBy == 0f && multiplyBy == 0f) {
	        	value = String.valueOf(v);
	        } else {
	        	if (divideBy != 0f && multiplyBy != 0f) {
	        		value =	String.format("%.2f", ((double)v * multiplyBy)/divideBy);
	        	} else if (multiplyBy != 0f) {
		        	value =	String.format("%.2f", ((double)v * multiplyBy));
		        } else {
		        	value =	String.format("%.2f", ((double)v/divideBy));
		        }
	        }
	        StringBuilder valueBuilder = new StringBuilder();
	        valueBuilder.append((preText != null) ? preText : "").append(value).append((postText != null) ? postText : "");
	        vText = valueBuilder.toString();
        }
        
        valueView.setText(vText);
        
        if (iconAlpha && iconView != null) {
        	// The raw value, clamped to 0..255, becomes the icon's alpha, so this mode suits
        	// ranges that lie within 0..255.
        	iconView.setImageAlpha(Math.min(255, Math.max(0, v)));
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The key listener is attached to the whole row so that arrow keys reach the SeekBar while
        // the row has focus.
        holder.itemView.setOnKeyListener(keyListener);

        seekBar = (SeekBar) holder.findViewById(com.welralio.mictrigger.R.id.seekbar);
        valueView = (TextView) holder.findViewById(com.welralio.mictrigger.R.id.seekbar_value);
        
        if (showValue) {
        	valueView.setVisibility(View.VISIBLE);
        } else {
        	valueView.setVisibility(View.GONE);
        	valueView = null;
        }

        if (seekBar != null) {
        	seekBar.setOnSeekBarChangeListener(progressListener);
            // Progress runs from 0 to (max - min) / step; for example, min 10, max 100 and step 5
            // give 18.
            seekBar.setMax((max - min) / step);
            // A configured increment is pushed to the SeekBar. Otherwise the SeekBar's own default
            // is read back, so the field reflects the increment in effect.
            if (keyProgressIncrement != 0) {
                seekBar.setKeyProgressIncrement(keyProgressIncrement);
            } else {
                keyProgressIncrement = seekBar.getKeyProgressIncrement();
            }
            // Integer division floors a value that is off the step grid; for example, value 27
            // with min 10 and step 5 shows progress 3.
            seekBar.setProgress((value - min) / step);
            updateValueText(value);
            seekBar.setEnabled(isEnabled());
        }
        
        ImageView iconImg = (ImageView) holder.findViewById(android.R.id.icon);
        if (iconImg != null) {
        	iconView = iconImg;
        	if (iconTintFromTitle) {
		        TextView textView = (TextView) holder.findViewById(android.R.id.title);
		        ColorStateList colorStateList = (textView == null) ? null : textView.getTextColors();
		        // The title's text colors tint the icon, falling back to R.color.text when no
		        // title view or colors are found.
		        iconImg.setImageTintList(colorStateList == null ? mContext.getColorStateList(com.welralio.mictrigger.R.color.text) : colorStateList);
        	}
        	
        	if (hasClickDef) {
	        	// The click listener receives this preference, and only rows with a valid clickdef
	        	// get one.
	        	iconImg.setOnClickListener(new StepEraseTileResetClickListener(3, this));
        	}
        	
        	if (iconAlpha && seekBar != null) {
	        	// Applies the same 0..255 alpha clamp as updateValueText(), so the icon is set
	        	// even when valueView is null.
	        	if (iconAlpha && iconView != null) {
		        	iconView.setImageAlpha(Math.min(255, Math.max(0, value)));
		        }
        	}
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // min and max are restored along with value before the redraw. The SeekBar picks them up
        // on the next bind.
        value = myState.value;
        min = myState.min;
        max = myState.max;
        notifyChanged();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        mBaseMethodCalled = true;
        final AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        if (mPersistent) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = value;
        myState.min = min;
        myState.max = max;
        return myState;
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
    	// A persisted int overrides the XML default, which is 0 when absent. setValue() then
    	// clamps the result and persists it.
    	setValue(getPersistedInt((defaultValue == null ? 0 : (Integer) defaultValue)), true);
    }

    /**
     * Parcels value, min and max in that order, and the Parcel constructor must read them in the
     * same order.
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

        public int value;
        public int min;
        public int max;

        public SavedState(Parcel source) {
            super(source);
            value = source.readInt();
            min = source.readInt();
            max = source.readInt();
        }
        
        public SavedState(AbsSavedState superState) {
        	super(superState);
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(min);
            dest.writeInt(max);
        }
    }
}
