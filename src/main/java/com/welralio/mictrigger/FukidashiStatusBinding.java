package com.welralio.mictrigger;

import android.widget.TextView;

/**
 * View binding of the status bubble (tv_fukidashistatus).
 */
public final class FukidashiStatusBinding {
    public final TextView rootView;

    public FukidashiStatusBinding(TextView rootView) {
        this.rootView = rootView;
    }
}
