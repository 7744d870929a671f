/*
 * Builds a LoadQuickscene request for one slot index, and records in a shared static when the
 * latest one was built so callers can measure elapsed time.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import android.os.SystemClock;
import com.google.gson.annotations.Expose;

public class AMRequestLoadQScene extends AMRequest {
	private static long lastCreated;

	@Expose
	private int index;

	private AMRequestLoadQScene(int index) {
		super("LoadQuickscene");
		this.index = index;
		lastCreated = SystemClock.elapsedRealtime();
	}

	/**
	 * Pass a SystemClock.elapsedRealtime() value: a create at 3000 followed by fromLast(5000)
	 * gives 2000; before any create, lastCreated is 0 and the result is t itself.
	 */
	public static long fromLast(long t) {
		return t - lastCreated;
	}

	public static AMRequestLoadQScene create(int index) {
		return new AMRequestLoadQScene(index);
	}
}
