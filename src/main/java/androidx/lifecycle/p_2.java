package androidx.lifecycle;

import android.widget.TextView;

/**
 * View binding of the status bubble (tv_fukidashistatus), which R8 parked under this library
 * name.
 */
public final class p_2 {
    public final TextView rootView;

    public p_2(TextView rootView) {
        this.rootView = rootView;
    }
}
