package com.welralio.mictrigger;

import android.util.SparseIntArray;

/**
 * How often each event mask was recorded since the main page was created
 * (MainFragment.recordPress): primaryCounts for events posted as presses, whose counts the panels
 * show; secondaryCounts for the others.
 */
public final class PressCounter {
    public final SparseIntArray primaryCounts = new SparseIntArray();
    public final SparseIntArray secondaryCounts = new SparseIntArray();
}
