package com.welralio.mictrigger;

/**
 * Helpers of PitchAnalyzer's formant search, and the StrokeTextView attributes.
 * Spectra are interleaved (value at [2 * bin]), 4096 bins of 44100 / 4096 Hz. A tone is -1 when
 * the envelope has no peak; otherwise its low 16 bits are the formant estimate in Hz (5500 = none)
 * and bits 16..20 the pair searches that matched: 16 the first, 17 the fifth, 18 the third, 19 the
 * fourth, 20 the second.
 */
public final class AttrIds {
    public static final int[] styleable = R.styleable.StrokeTextView;

    // strongest of the envelope peaks between the two frequencies, or -1
    public static int findPeak(int fromHz, int toHz, double[] signal, int[] peaks) {
        return findPeakInBins((fromHz * 4096 + 44099) / 44100, toHz * 4096 / 44100, signal, peaks);
    }

    // strongest of the envelope peaks in bins from..to, or -1
    public static int findPeakInBins(int from, int to, double[] signal, int[] peaks) {
        int best = -1;
        for (int p : peaks) {
            if (p >= from && p <= to && (best < 0 || signal[p * 2] > signal[best * 2])) best = p;
        }
        return best;
    }

    /**
     * Bin between two peaks: the centroid of the envelope from low to high above its lowest value
     * there, with both peaks cut to level so that the stronger one does not take it over.
     */
    public static int interpolate(double[] signal, int low, int high, double level) {
        double floor = level;
        for (int b = low; b <= high; b++) floor = Math.min(floor, signal[b * 2]);
        double sum = 0, weighted = 0;
        for (int b = low; b <= high; b++) {
            double w = Math.min(signal[b * 2], level) - floor;
            sum += w;
            weighted += w * b;
        }
        return sum > 0 ? (int) Math.round(weighted / sum) : (low + high) / 2;
    }

    // peak and mean level of the 4096-sample frame from start
    public static void measureSegment(int start, int[] m, int[] out) {
        long total = 0;
        for (int i = start; i < start + 4096; i++) {
            int a = Math.abs(m[i]);
            out[0] = Math.max(out[0], a);
            total += a;
        }
        out[1] = (int) (total / 4096);
    }

    // one of the searches reaching past the second harmonic (first, second, fourth) matched
    public static boolean isHarmonic(int tone) {
        return tone >= 0 && (tone & 0x190000) != 0;
    }

    // one of the searches for a first formant right above the pitch (third, fifth) matched
    public static boolean isVowel(int tone) {
        return tone >= 0 && (tone & 0x60000) != 0;
    }

    // The tone classes are the single searches, in the flag bits of the same position.
    public static boolean isBright(int tone) {
        return tone >= 0 && (tone & 0x10000) != 0;
    }

    public static boolean isNasal(int tone) {
        return tone >= 0 && (tone & 0x20000) != 0;
    }

    public static boolean isFricative(int tone) {
        return tone >= 0 && (tone & 0x40000) != 0;
    }

    public static boolean isPlosive(int tone) {
        return tone >= 0 && (tone & 0x80000) != 0;
    }

    public static boolean isVowelLike(int tone) {
        return tone >= 0 && (tone & 0x100000) != 0;
    }
}
