package com.welralio.mictrigger;

/**
 * Keeps a circular buffer of the last five sample levels and reports their peak
 * each time the buffer has been filled once more.
 */
public final class PeakTracker {
	public final int[] window = new int[]{0, 0, 0, 0, 0}; // Circular buffer of recent levels
	public int head = 0; // Current write position in circular buffer
	public int lowBound; // Lower threshold for y
	public int highBound; // Upper threshold for y
	public int peak = 0; // Buffer peak after a full round, -1 in between, 0 after negative input
	public int prevPeak = -1; // Previous value of peak
	public int lastX; // x has to exceed this for a sample to count as above
	public boolean isOverThreshold = false;
	public boolean prevOverThreshold = false; // Previous sample was above both thresholds
	public boolean hit = false; // Set by the screen that hands the meter its bounds
	public boolean active = false; // The audio callback feeds the meter only while this is set

	/**
	 * Adds a sample and updates the peak. Two samples in a row above both
	 * thresholds store the full level of 10000.
	 */
	public final void update(int x, int y) {
		int out = 0;
		// A negative x or y skips the update: head does not move and peak becomes 0.
		if(x >= 0 && y >= 0) {
			boolean aboveHigh = x > lastX && y > highBound;
			boolean mask = aboveHigh && prevOverThreshold;
			int h0 = lowBound;
			int h1 = highBound;

			if(mask) {
				window[head] = 10000;
			} else {
				int value;
				if(y < h0) {
					value = 0;
				} else if(y < h1) {
					// Steps 1-6 of 12 between the low and high bound
					value = 10000 * (Math.max(1, 6 * (y - h0) / (h1 - h0))) / 12;
				} else {
					// h2 is high plus (high minus low). With 100 and 400 that is 700. Then y 550
					// gives 6+5*150/300 = 8, so 6666. y at or above h2 gives 9166, that is 11/12.
					int h2 = h1 + h1 - h0;
					if(y >= h2) {
						value = 9166;
					} else {
						// Steps 6-10 of 12 above the high bound
						value = 10000 * (6 + 5 * (y - h1) / (h2 - h1)) / 12;
					}
				}
				window[head] = value;
			}

			int nextHead = head + 1;
			head = nextHead;
			// A peak is reported only on wrap-around, once every five valid samples. Between wraps
			// it is -1.
			if(nextHead >= window.length) {
				head = 0;
				out = window[0];
				for(int j = 1; j < window.length; ++j) {
					int val = window[j];
					if(out < val) {
						out = val;
					}
				}
			} else {
				out = -1;
			}

			// Updated last so the mask above compares with the previous sample, not this one.
			prevOverThreshold = aboveHigh;
		}
		prevPeak = peak;
		peak = out;
	}
}
