/*
 * Stand-in for androidx.preference.R.styleable (R8 name a1.i_2; androidx.preference, an AAR): the
 * SeekBarPreference attribute array, declared in res/values/attrs_prefs.xml. Indices: 0
 * android:layout, 1 android:max, 2 adjustable, 3 min, 4 seekBarIncrement, 5 showSeekBarValue,
 * 6 updatesContinuously.
 */
package a1;

public final class i_2 {
    /** styleable SeekBarPreference */
    public static final int[] t = com.welralio.mictrigger.R.styleable.SeekBarPreference;
}
