/*
 * Classifies one frame of integer audio samples by setting detection and voice flags on a
 * DetectedVoiceFlags object. Both entry points first mark sign changes in a BitWindowCounter and
 * check for a long loud stretch. They then turn per-block crossing counts and 64-sample energies
 * into 33-block averages in blockSums. countSpikeBlocks stops there and returns a count, while
 * analyze goes on to find click clusters, long noisy stretches and burst runs, then measures a
 * pitch and an envelope formant for each run by cepstral analysis. All buffers are instance fields
 * reused by every call, so one call's scratch data is overwritten by the next and calls on one
 * instance must not overlap.
 */
package com.welralio.mictrigger;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;

public final class PitchAnalyzer {
    /**
     * One bit per sample index, set where the signal changes sign; cleared and refilled at the
     * start of each analysis.
     */
    public BitWindowCounter crossings;
    /**
     * Per-index crossing counts written by fillBitCounts and passed to computeBlockEnergies as its
     * crossings argument.
     */
    public int[] blockFlags;
    /**
     * First holds the raw energy of each 64-sample block, then, for window indices up to
     * (length-2048)/64, the 33-block average; a negative entry marks a window with too many
     * crossings.
     */
    public int[] blockSums;
    /**
     * In analyze, first holds click clusters as start/end pairs of 8-sample block indices, then
     * per-window marks after the shift, where a value above zero means the window lies inside a
     * click cluster.
     */
    public int[] segments;
    /**
     * Burst runs keyed by start window, with the inclusive end window as the value; cleared before
     * each use.
     */
    public SparseIntArray runs;

    // scratch buffers for analyze, allocated once
    public final ComplexFft fft = new ComplexFft();
    /**
     * Per-sample weights multiplied into a 4096-sample stretch of pre-emphasised samples before
     * the first transform.
     */
    public double[] window;
    /**
     * Interleaved real/imaginary pairs, hence twice the frame size; holds the spectrum of the
     * windowed frame after the first transform.
     */
    public double[] complexBuffer;
    /**
     * Holds the windowed real samples before they are interleaved into complexBuffer.
     */
    public double[] magnitudeBuffer;
    /**
     * log10 of each bin's magnitude in the real slots, zero in the imaginary slots.
     */
    public double[] logSpectrum;
    /**
     * Receives a copy of logSpectrum and is transformed back to give the cepstrum read by the
     * pitch search.
     */
    public double[] autocorrelation;
    /**
     * Liftered cepstrum, transformed into the smoothed spectral envelope that the peak search and
     * the AttrIds calls read.
     */
    public double[] spectrum;

    /**
     * Allocates the buffers once so that each analysis reuses them instead of allocating its own.
     */
    public PitchAnalyzer() {
        // The frame size also fixes the FFT length; the cepstral loops in analyze hard-code 4096
        // and 8192, so changing it here alone would desynchronise them.
        int framesize = 4096;
        window = new double[framesize];
        // Hamming window, already divided by the frame size
        for (int i = 0; i < framesize; i++) {
            // x runs from 0 up to just under 2π, so window[0] is 0.08/4096 and the peak of 1/4096
            // falls at i = 2048.
            double x = (double)i * 2D * Math.PI / (double)framesize;
            window[i] = (0.54D - 0.46D * Math.cos(x)) / (double)framesize;
        }
        complexBuffer = new double[2 * framesize];
        magnitudeBuffer = new double[framesize];
        logSpectrum = new double[2 * framesize];
        autocorrelation = new double[2 * framesize];
        spectrum = new double[2 * framesize];
        // Sized at 16 times the frame; segments is split at its midpoint in analyze, so cluster
        // marks are written from index 32768 on.
        blockSums = new int[framesize * 16];
        blockFlags = new int[framesize * 16];
        segments = new int[framesize * 16];
        crossings = new BitWindowCounter();
        runs = new SparseIntArray();
    }

    // looks at the 64-sample block 16 blocks before the given one
    public static boolean isAtReversedPhaseBlock(int blockIndex, int totalBlocks, int[] sums) {
        int epsilon = 16;
        // Averaged window k in blockSums covers blocks k..k+32 and is centred on block k+16, so
        // stepping back 16 finds the window centred on blockIndex. The index is clamped into
        // 0..totalBlocks-1: blockIndex 5 reads sums[0], and blockIndex 50 with totalBlocks 30
        // reads sums[29].
        int from = blockIndex - epsilon;
        if (from < 0) {
            from = 0;
        } else if (from >= totalBlocks) {
            from = totalBlocks - 1;
        }
        // True only for a window computeBlockEnergies made negative; a noisy window whose average
        // rounds to zero reads as 0 and so counts as not reversed.
        return sums[from] < 0;
    }

    /**
     * Marks each sample index where the sign flips between positive and negative; zero samples are
     * skipped and keep the current state.
     */
    public static void trackZeroCrossings(int[] m, int length, BitWindowCounter counter) {
        // Zeroes each used word from the top down, leaving size at 0 so no bit from an earlier
        // frame survives.
        while (counter.size > 0) {
            counter.words[--counter.size] = 0L;
        }
        // Starting as positive means a first negative sample is marked but a first positive one is
        // not: for samples 3, 0, -2, 0, 5, bits 2 and 4 are set.
        boolean positive = true;
        for (int i = 0; i < length; i++) {
            if (!positive && m[i] > 0) {
                counter.setBit(i);
                positive = true;
            } else if (positive && m[i] < 0) {
                counter.setBit(i);
                positive = false;
            }
        }
    }

    /**
     * Returns true when some span of samples above threshold, allowing quiet gaps of up to 256
     * samples inside it, reaches 4096 samples from its first to its last loud sample.
     */
    public static boolean hasSustainedLoud(int length, int threshold, int[] m) {
        int silenceGap = 256;
        int minSpan = 4096;
        int spanStart = -1;
        int silenceCount = 0;
        boolean loud = false;
        for (int i = 0; i < length; i++) {
            if (Math.abs(m[i]) > threshold) {
                if (spanStart < 0) spanStart = i;
                silenceCount = 0;
            } else if (spanStart >= 0) {
                if (++silenceCount > silenceGap) {
                    // A span closes on the 257th quiet sample in a row; then i - silenceCount is
                    // the last loud index. Example: loud from 100 to 4300 closes at i = 4557,
                    // giving 4557 - 257 - 100 = 4200, which is at least 4096.
                    if (i - silenceCount - spanStart >= minSpan) {
                        loud = true;
                    }
                    spanStart = -1;
                }
            }
        }
        // A span still open at the end is measured to the final sample, so up to 256 trailing
        // quiet samples count toward it.
        if (spanStart >= 0 && length - spanStart - 1 >= minSpan) {
            loud = true;
        }
        return loud;
    }

    // walks down from position; returns the block after the first non-reversed one
    public static int scanBackward(int start, int position, int totalBlocks, int[] sums) {
        if (start < 0) {
            start = 0;
        }
        // Starts at position itself, so a non-reversed position yields position + 1; with blocks
        // 10 and 9 reversed and 8 not, position 10 gives 9. If every block down to start is
        // reversed, or position is already below start, start is returned.
        for (int i = position; i >= start; --i) {
            if (!isAtReversedPhaseBlock(i, totalBlocks, sums)) {
                return i + 1;
            }
        }
        return start;
    }

    // walks up from position; returns the block before the first non-reversed one
    public static int scanForward(int end, int position, int totalBlocks, int[] sums) {
        if (end >= totalBlocks) {
            end = totalBlocks - 1;
        }
        // Mirrors scanBackward: a non-reversed position yields position - 1, and an all-reversed
        // range or a position past end yields the clamped end.
        for (int i = position; i <= end; ++i) {
            if (!isAtReversedPhaseBlock(i, totalBlocks, sums)) {
                return i - 1;
            }
        }
        return end;
    }

    /**
     * Fills energies with per-block sums, then overwrites its front with 33-block averages and
     * returns the largest non-negative average. edges receives the first and last window reaching
     * energyThreshold as sample positions, or -1 when none does.
     */
    public static int computeBlockEnergies(int[] m, int length, int[] crossings,
            int maxCrossings, int[] energies, int energyThreshold, int[] edges) {
        // Only whole 64-sample blocks are summed; a trailing partial block is ignored.
        int numBlocks = length / 64;
        for (int b = 0; b < numBlocks; b++) {
            int sum = 0;
            for (int i = b * 64; i < (b + 1) * 64; i++) {
                sum += Math.abs(m[i]);
            }
            energies[b] = sum;
        }

        // average over 33 blocks; blocks with too many zero crossings get a negative value
        int lastWindow = (length - 2048) / 64;
        int maxEnergy = 0;
        int startEdge = -1;
        int endEdge = -1;
        // Averages are written in place: window i reads energies[i..i+32] before writing
        // energies[i], and later windows read only higher indices, so no average is summed again.
        // Entries beyond lastWindow keep their raw sums.
        for (int i = 0; i <= lastWindow; i++) {
            int sum33 = 0;
            for (int j = i; j <= i + 32; j++) sum33 += energies[j];
            if (crossings[i] <= maxCrossings) {
                // 33 blocks hold 2112 samples but the sum is divided by 2048, so the value is a
                // scaled mean absolute amplitude.
                int avg = sum33 / 2048;
                energies[i] = avg;
                if (maxEnergy < avg) maxEnergy = avg;
                if (energyThreshold <= avg) {
                    if (startEdge < 0) startEdge = i;
                    endEdge = i;
                }
            } else {
                // Noisy windows keep their magnitude with a negative sign and are left out of
                // maxEnergy and the edges.
                energies[i] = -sum33 / 2048;
            }
        }
        if (endEdge >= 0) {
            // Adding 1024 samples moves from the window's first sample toward its centre: window 3
            // becomes sample 1216.
            endEdge = endEdge * 64 + 1024;
        }
        if (startEdge >= 0) {
            startEdge = startEdge * 64 + 1024;
        }

        edges[0] = startEdge;
        edges[1] = endEdge;
        return maxEnergy;
    }

    /**
     * Shares analyze's first steps: returns -1 when a long loud span is found or no window exceeds
     * voiceHigh, otherwise the count of qualifying windows.
     */
    public final int countSpikeBlocks(int length, int[] m, int[] edges) {
        System.currentTimeMillis();
        trackZeroCrossings(m, length, crossings);

        if (hasSustainedLoud(length, AppSettings.SettingsHolder.coughVolume, m)) {
            return -1;
        }

        crossings.fillBitCounts(blockFlags);
        crossings.minWindowBitCount();
        int maxEnergy = computeBlockEnergies(m, length, blockFlags,
            AppSettings.SettingsHolder.pulseLength, blockSums,
            AppSettings.SettingsHolder.voiceHigh, edges);
        // Turns the end edge into a distance from the end of the frame.
        if (edges[1] >= 0) {
            edges[1] = length - edges[1];
        }

        if (maxEnergy <= AppSettings.SettingsHolder.voiceHigh) {
            return -1;
        }

        // only blocks with an averaged window, as in analyze
        int numBlocks = (length - 2048) / 64;
        int superBlocks = 0;
        // A window counts when it is louder than voiceHigh, or when it is strongly negative once
        // at least one loud window has been counted; noisy windows before the first loud one are
        // not counted.
        for (int n = 0; n < numBlocks; n++) {
            if (blockSums[n] > AppSettings.SettingsHolder.voiceHigh ||
                    (superBlocks > 0 && blockSums[n] < -AppSettings.SettingsHolder.voiceHigh)) {
                superBlocks++;
            }
        }

        return superBlocks;
    }

    /**
     * runningAverage is scratch, first for 8-sample peaks and then for the pre-emphasised signal,
     * so it must hold at least length entries; edges receives the same positions as in
     * countSpikeBlocks.
     */
    public final void analyze(int[] m, int[] runningAverage, int length, DetectedVoiceFlags voiceClassification, int[] edges) {
        System.currentTimeMillis();
        // Clearing first means every flag reported comes from this frame.
        voiceClassification.flags = 0;
        trackZeroCrossings(m, length, crossings);

        // A long loud span only sets a voice type here; unlike countSpikeBlocks, the analysis
        // continues.
        if (hasSustainedLoud(length, AppSettings.SettingsHolder.coughVolume, m)) {
            voiceClassification.setVoiceType(8192);
        }

        crossings.fillBitCounts(blockFlags);
        int maxCrossings = crossings.minWindowBitCount();
        int maxEnergy = computeBlockEnergies(m, length, blockFlags,
            AppSettings.SettingsHolder.pulseLength, blockSums,
            AppSettings.SettingsHolder.voiceHigh, edges);
        if (edges[1] >= 0) {
            edges[1] = length - edges[1];
        }

        // A long pulse or a quiet frame ends the analysis after setting detection bits; only the
        // remaining case reaches the detailed steps.
        boolean isLongPulse = maxCrossings > AppSettings.SettingsHolder.pulseLength;

        if (isLongPulse) {
            voiceClassification.setDetection(16777216);
            if (maxEnergy <= AppSettings.SettingsHolder.voiceHigh) {
                voiceClassification.setDetection(33554432);
            }
            voiceClassification.markLong();
        } else if (maxEnergy <= AppSettings.SettingsHolder.voiceHigh) {
            voiceClassification.setDetection(33554432);
        } else {
            // peak level of each 8-sample block
            int lenPortion = length / 8;
            boolean partialTail = (length % 8) != 0;
            // Example: length 8195 gives 1024 full blocks plus a 3-sample tail stored at index
            // 1024, so numBlocks is 1025.
            int numBlocks = lenPortion + (partialTail ? 1 : 0);
            int off = 0;
            for (int wndIdx = 0; wndIdx < lenPortion; wndIdx++) {
                int maxAb = Math.abs(m[off]);
                off++;
                for (int i = 1; i < 8; i++, off++) {
                    maxAb = Math.max(maxAb, Math.abs(m[off]));
                }
                runningAverage[wndIdx] = maxAb;
            }
            if (partialTail) {
                int maxAb = Math.abs(m[off]);
                for (int i = off + 1; i < length; i++) {
                    maxAb = Math.max(maxAb, Math.abs(m[i]));
                }
                runningAverage[lenPortion] = maxAb;
            }

            // detect click noise clusters
            int[] clusters = segments;
            // Zeroing matters because the duration test below reads segments even when
            // clickNoiseHigh is zero or less and no cluster is marked.
            Arrays.fill(clusters, 0);
            int clickHigh = AppSettings.SettingsHolder.clickNoiseHigh;
            if (clickHigh > 0) {
                // Blocks at or below half of clickNoiseHigh count as quiet, blocks at or above it
                // as loud, and the rest as middle.
                int clickTh = clickHigh / 2;
                // The scan stops 40 blocks short of the end.
                int clen = numBlocks - 40;
                // phaseBlocks is the number of 64-sample blocks; atRev is refreshed every 8 peak
                // blocks, that is, once per 64-sample block.
                int phaseBlocks = numBlocks / 8;
                boolean atRev = isAtReversedPhaseBlock(0, phaseBlocks, blockSums);
                // prevCount2 and bPhase hold the quiet lead-in before the previous and the current
                // cluster, cnt2 the blocks counted after the current cluster's gap begins, maxCnt2
                // the current cluster's peak and leadingVolt the previous cluster's peak; rec
                // counts recorded clusters.
                int prevCount2 = 0, bPhase = 0, cnt2 = 0, maxCnt2 = 0, subIdx = 0, leadingVolt = 0, rec = 0;
                // sCl and eCl are the first and last loud block of the current cluster, pSCl and
                // pECl those of the previous one, and tailStart the first quiet block after the
                // current cluster; -1 means unset.
                int pSCl = -1, sCl = -1, tailStart = -1, prevSubIdx = -1, eCl = -1, pECl = -1;
                for (int i2 = 0; i2 <= clen; i2++) {
                    if (i2 % 8 == 0) {
                        atRev = isAtReversedPhaseBlock(i2 / 8, phaseBlocks, blockSums);
                    }
                    int level = runningAverage[i2];

                    if (level <= clickTh) {
                        // quiet block
                        if (sCl < 0) {
                            // Before any cluster, quiet blocks lengthen the lead-in.
                            bPhase++;
                            subIdx = i2;
                            continue;
                        }
                        // The first quiet block after a cluster only opens the gap; the acceptance
                        // test runs from the next quiet block on.
                        if (tailStart < 0) {
                            tailStart = i2;
                            continue;
                        }
                        // True when the previous cluster peaked more than three times higher than
                        // the current one; only then may the previous cluster's lead-in and bounds
                        // be used.
                        boolean beforeCouldn = leadingVolt / 3 > maxCnt2;
                        // b requires a lead-in of at least 32 blocks (256 samples), or a cluster
                        // starting within the first 32 blocks.
                        boolean b = bPhase >= 32 || (beforeCouldn && prevCount2 >= 32);
                        if (!b && (sCl <= 32 || (beforeCouldn && pSCl <= 32))) {
                            b = true;
                        }
                        // a requires at least 32 blocks counted after the gap began, or a cluster
                        // ending within 32 blocks of the end.
                        boolean a = cnt2 >= 32 || numBlocks - eCl <= 32;
                        if (b && a) {
                            if (clusters != null) {
                                // Pads the cluster by 32 peak blocks on each side, clamped to the
                                // frame.
                                int cluStart = Math.max(0, sCl - 32);
                                int cluEnd = Math.min(numBlocks, eCl + 32);
                                if (beforeCouldn) {
                                    if (pSCl >= 0) {
                                        pSCl -= 32;
                                        cluStart = Math.max(cluStart, pSCl);
                                    }
                                    if (pECl >= 0) cluEnd = Math.min(cluEnd, pECl + 32);
                                }
                                int startPhase = cluStart / 8;
                                // Both scans start at the cluster's own edge in 64-sample blocks
                                // and move outward only across reversed blocks; if either result
                                // differs from the padded edge, both bounds are replaced by the
                                // scanned blocks times 8.
                                int newStart = scanBackward(startPhase, sCl / 8, phaseBlocks, blockSums);
                                int endPhase = cluEnd / 8;
                                int newEnd = scanForward(endPhase, eCl / 8, phaseBlocks, blockSums);
                                if (newStart != startPhase || newEnd != endPhase) {
                                    cluStart = newStart * 8;
                                    cluEnd = newEnd * 8;
                                }
                                // Records are stored as pairs, so record r occupies clusters[2r]
                                // and clusters[2r+1].
                                int idx = rec * 2;
                                clusters[idx] = cluStart;
                                clusters[idx + 1] = cluEnd;
                                rec++;
                            }
                            // After recording, the previous-cluster state is dropped and execution
                            // falls through to reset the current cluster.
                            prevCount2 = 0;
                            pSCl = -1;
                            prevSubIdx = -1;
                            pECl = -1;
                            leadingVolt = 0;
                        } else if (b) {
                            // The lead-in is satisfied but there is not yet enough quiet, so
                            // counting goes on until a later quiet block.
                            cnt2++;
                            continue;
                        }
                        // Rejected or just recorded: this quiet block starts a new lead-in of
                        // length 1.
                        subIdx = i2;
                        bPhase = 1;
                        maxCnt2 = 0;
                        sCl = -1;
                        tailStart = -1;
                        eCl = -1;
                    } else if (level >= clickHigh) {
                        // loud block
                        if (atRev) {
                            // A loud block counts only inside a window that computeBlockEnergies
                            // marked noisy; otherwise it resets all current-cluster state below.
                            // Once the cluster would span more than 40 blocks (320 samples), a new
                            // burst can only follow a gap.
                            if (sCl >= 0 && i2 - sCl + 1 > 40) {
                                if (tailStart >= 0) {
                                    // a new burst after a gap: keep one of the two as the previous cluster
                                    if (maxCnt2 / 3 >= level) {
                                        // If the current cluster peaked at least three times
                                        // higher than this block, it is kept as the previous
                                        // cluster unless one is already stored, in which case both
                                        // are dropped; otherwise the stored previous cluster is
                                        // restored in its place.
                                        if (prevSubIdx < 0) {
                                            prevCount2 = bPhase;
                                            pECl = eCl;
                                        } else {
                                            prevCount2 = 0;
                                            maxCnt2 = 0;
                                            sCl = -1;
                                            subIdx = -1;
                                            pECl = -1;
                                        }
                                    } else {
                                        sCl = pSCl;
                                        subIdx = prevSubIdx;
                                        maxCnt2 = leadingVolt;
                                    }
                                    // The gap becomes the new cluster's lead-in, and the old
                                    // cluster's start and peak move into pSCl and leadingVolt
                                    // before the new cluster starts at this block.
                                    bPhase = i2 - tailStart + 1;
                                    eCl = i2;
                                    leadingVolt = maxCnt2;
                                    pSCl = sCl;
                                    maxCnt2 = level;
                                    prevSubIdx = subIdx;
                                    cnt2 = 0;
                                    tailStart = -1;
                                    sCl = eCl;
                                    subIdx = sCl;
                                    continue;
                                }
                                // burst too long without a gap: forget the previous cluster too
                                prevCount2 = 0;
                                // A run longer than 40 blocks with no gap is not a click;
                                // execution falls through to reset everything.
                                pSCl = -1;
                                prevSubIdx = -1;
                                pECl = -1;
                                leadingVolt = 0;
                            } else {
                                // Within 40 blocks, a loud block extends the cluster, raises its
                                // peak and closes any open gap, so short gaps are absorbed.
                                if (sCl < 0) {
                                    sCl = i2;
                                } else {
                                    if (maxCnt2 < level) {
                                        maxCnt2 = level;
                                    }
                                    level = maxCnt2;
                                }
                                eCl = i2;
                                maxCnt2 = level;
                                cnt2 = 0;
                                tailStart = -1;
                                continue;
                            }
                        }
                        // Reached for a loud block in a non-noisy window or after an over-long
                        // run; the lead-in restarts at 0.
                        bPhase = 0;
                        cnt2 = 0;
                        maxCnt2 = 0;
                        sCl = -1;
                        tailStart = -1;
                        eCl = -1;
                        subIdx = -1;
                    } else {
                        // A middle block lengthens an active lead-in, counts toward cnt2 once a
                        // gap is open, and is otherwise ignored.
                        if (bPhase > 0 && sCl < 0) {
                            bPhase++;
                            continue;
                        }
                        if (tailStart < 0) continue;
                        cnt2++;
                    }
                }
                // handle trailing region
                if (sCl >= 0 && tailStart >= 0) {
                    // Same acceptance test as in the loop, applied to a cluster whose gap is still
                    // open when the scan ends; here there is no waiting branch.
                    boolean atRight = leadingVolt / 3 > maxCnt2;
                    boolean b = bPhase >= 32 || (atRight && prevCount2 >= 32);
                    if (!b && (sCl <= 32 || (atRight && pSCl <= 32))) {
                        b = true;
                    }
                    boolean nearEnd = cnt2 >= 32 || numBlocks - eCl <= 32;
                    if (b && nearEnd && clusters != null) {
                        int cluStart = Math.max(0, sCl - 32);
                        int cluEnd = Math.min(numBlocks, eCl + 32);
                        if (atRight) {
                            if (pSCl >= 0) {
                                pSCl -= 32;
                                cluStart = Math.max(cluStart, pSCl);
                            }
                            if (pECl >= 0) cluEnd = Math.min(cluEnd, pECl + 32);
                        }
                        int startPhase = cluStart / 8;
                        int cuF = scanBackward(startPhase, sCl / 8, phaseBlocks, blockSums);
                        int endPhase = cluEnd / 8;
                        int nEnd = scanForward(endPhase, eCl / 8, phaseBlocks, blockSums);
                        if (cuF != startPhase || nEnd != endPhase) {
                            cluStart = cuF * 8;
                            cluEnd = nEnd * 8;
                        }
                        int idx = rec * 2;
                        clusters[idx] = cluStart;
                        clusters[idx + 1] = cluEnd;
                        rec++;
                    }
                }
                // mark the 64-sample blocks covered by each cluster in the upper half
                int silencePadding = AppSettings.SettingsHolder.silenceLength / 2 / 64;
                int[] bounds = clusters;
                int[] levels = blockSums;
                // Marks go to the upper half of segments, from reserve on, one per 64-sample
                // block, so the pairs in the lower half stay readable while marking.
                int reserve = bounds.length / 2;
                for (int idx3 = rec - 1; idx3 >= 0; idx3--) {
                    int idxR = idx3 * 2;
                    // Cluster bounds are in 8-sample blocks; dividing by 8 converts them to
                    // 64-sample blocks.
                    int sn = bounds[idxR] / 8;
                    int totalBlocks = length / 64;
                    // Extends the start back by at most 2 reversed blocks and the end forward by
                    // at most silenceLength/2/64 reversed blocks; an edge block that is itself not
                    // reversed pulls that bound in by one block instead.
                    int snPos = scanBackward(sn - 2, sn, totalBlocks, levels);
                    int en = bounds[idxR + 1] / 8;
                    int enPos = scanForward(en + silencePadding, en, totalBlocks, levels);

                    if (runningAverage != null) {
                        for (int off2 = snPos; off2 <= enPos; off2++) {
                            // Each covered block gets the peak of its first 8-sample sub-block; a
                            // block whose peak is 0 leaves no visible mark for the duration test.
                            bounds[off2 + reserve] = runningAverage[off2 * 8];
                        }
                    } else {
                        for (int off2 = snPos; off2 <= enPos; off2++) {
                            bounds[off2 + reserve] = 1;
                        }
                    }
                }

                // shift clusters back, 16 blocks further to line up with the averaged sums
                int shiftFrom = reserve + 16;
                // Copying from reserve + 16 makes segments[k] describe block k+16, the centre of
                // averaged window k in blockSums, so both arrays can be read with the same index.
                int shiftLen = bounds.length - shiftFrom;
                for (int i = 0; i < shiftLen; i++) {
                    bounds[i] = bounds[shiftFrom + i];
                }
                // Clears the tail so no stale mark or cluster pair remains after the shift.
                Arrays.fill(bounds, shiftLen, bounds.length, 0);
            }

            // test required duration
            int cuV = AppSettings.SettingsHolder.voiceHigh;
            // longPulseLength is in samples; subLen converts it to 64-sample windows.
            int shnes = AppSettings.SettingsHolder.longPulseLength;
            int subLen = shnes / 64;
            // snBlockPos is the number of averaged windows, the same bound computeBlockEnergies
            // used.
            int currentEP = 0, lastBP = -1, snBlockPos = (length - 2048) / 64;
            for (int i2 = 0; i2 < snBlockPos; i2++) {
                if (lastBP >= 0) {
                    int sv = blockSums[i2];
                    int en = segments[i2];
                    // A window belongs to a noisy stretch when it is strongly negative in
                    // blockSums or marked as a click in segments; the first window that is neither
                    // ends the stretch.
                    if (sv >= -cuV && en <= 0) {
                        int snLen = i2 - lastBP;
                        // Stretches shorter than subLen are ignored; with subLen 10, a stretch
                        // from window 5 ending before window 17 has length 12 and counts.
                        if (snLen >= subLen) {
                            currentEP += snLen;
                        }
                        lastBP = -1;
                    }
                } else {
                    int sv = blockSums[i2];
                    int en = segments[i2];
                    if (sv >= -cuV && en <= 0) continue;
                    lastBP = i2;
                }
            }
            if (lastBP >= 0) {
                int snLen = snBlockPos - lastBP;
                if (snLen >= subLen) {
                    currentEP += snLen;
                }
            }
            // Any qualifying stretch ends the analysis with its own detection bit.
            if (currentEP > 0) {
                voiceClassification.setDetection(67108864);
                voiceClassification.markLong();
                return;
            }

            // blocks representing bursts
            int[] bursts = blockSums;
            int burstHigh = AppSettings.SettingsHolder.voiceHigh;
            int lastBlock = snBlockPos - 1;
            int maxRuns;
            // Fewer than 32 windows cannot hold a run of the normalised size, so no runs are
            // formed.
            if (snBlockPos < 32) {
                maxRuns = 0;
            } else {
                runs.clear();
                int binStart = -1;
                boolean binMode = false;
                for (int v = 0; v < snBlockPos; v++) {
                    int level = bursts[v];
                    // A run starts at the first positive window and becomes active once a window
                    // reaches voiceHigh; before that, non-positive windows do not reset its start.
                    // An active run ends at the first non-positive window and is kept, with an
                    // inclusive end, if it spans at least 8 windows.
                    if (binStart >= 0) {
                        if (level <= 0) {
                            if (!binMode) {
                                continue;
                            }
                            if (v - binStart >= 8) {
                                runs.put(binStart, v - 1);
                            }
                            binStart = -1;
                            binMode = false;
                            continue;
                        }
                        if (binMode) {
                            continue;
                        }
                        if (level < burstHigh) {
                            continue;
                        }
                    } else {
                        if (level <= 0) {
                            continue;
                        }
                        binStart = v;
                        if (level < burstHigh) {
                            continue;
                        }
                    }
                    // the run reached the voice level
                    binMode = true;
                }
                // A run still active at the end is closed at the last window.
                if (binStart >= 0 && binMode && snBlockPos - binStart >= 8) {
                    runs.put(binStart, lastBlock);
                }

                // merge runs
                if (runs.size() > 1) {
                    // SparseIntArray keeps keys sorted, so runs are ordered by start block. lstt
                    // is the start of run i+1; a run that ends at most 6 blocks before it is
                    // merged. A put on an existing key replaces its value, so run i takes over
                    // the end of run i+1.
                    int lstt = runs.keyAt(runs.size() - 1);
                    for (int i = runs.size() - 2; i >= 0; i--) {
                        int kast = runs.keyAt(i);
                        if (runs.valueAt(i) + 6 >= lstt) {
                            int vext = runs.valueAt(i + 1);
                            runs.removeAt(i + 1);
                            runs.put(kast, vext);
                        }
                        lstt = kast;
                    }
                }

                // normalise run sizes to 32 blocks
                int prvTestingIdx = -1;
                for (int runIdx = runs.size() - 1; runIdx >= 0; runIdx--) {
                    int kk = runs.keyAt(runIdx);
                    int vv = runs.valueAt(runIdx);
                    int ll = vv - kk;
                    int runLen = ll + 1;
                    if (runLen < 32) {
                        // widen around the run
                        int bgnd = (32 - runLen) / 2 + vv;
                        // Short runs are widened to 32 windows around their end: run 100..109
                        // gives bgnd 120 and start 89, so it becomes 89..120. A widened run that
                        // would begin before 0 is shifted right.
                        int mulledEn = bgnd - 32 + 1;
                        if (mulledEn < 0) {
                            bgnd -= mulledEn;
                            mulledEn = 0;
                        } else if (bgnd > lastBlock) {
                            // past the end: the last 32 blocks may be added afterwards
                            prvTestingIdx = lastBlock - 32 + 1;
                            // A run that would extend past the last window is dropped; only a
                            // request for the final 32 windows is remembered.
                            runs.removeAt(runIdx);
                            continue;
                        }
                        runs.removeAt(runIdx);
                        runs.put(mulledEn, bgnd);
                    } else if (runLen > 32) {
                        int extra = runLen - 32;
                        if (extra >= 16) {
                            // split into overlapping pieces of 32 blocks
                            int chunks = extra / 32 + 1;
                            // Example: run 0..79 has extra 48 and chunks 2; each is (96 - 79) / 2
                            // = 8, giving pieces 0..31, 48..79 and 24..55, each 32 windows long
                            // and overlapping. The put on kk replaces the run itself with its
                            // first piece.
                            int each = ((chunks + 1) * 32 - ll) / chunks;
                            runs.put(kk, kk + 32 - 1);
                            runs.put(vv - 32 + 1, vv);
                            for (int i = 1; i < chunks; i++) {
                                int before = (32 - each) * i + kk;
                                runs.put(before, before + 32 - 1);
                            }
                        } else {
                            // take the middle 32 blocks
                            int midl = (kk + vv) / 2 - 16;
                            // Example: run 0..40 becomes 4..35.
                            runs.removeAt(runIdx);
                            runs.put(midl, midl + 32 - 1);
                        }
                    }
                }

                // The final 32 windows are added only if no runs remain or if they start at least
                // 16 windows after the last run's start.
                if (prvTestingIdx >= 0 && lastBlock - prvTestingIdx + 1 == 32
                        && (runs.size() <= 0 || prvTestingIdx >= runs.keyAt(runs.size() - 1) + 16)) {
                    runs.put(prvTestingIdx, lastBlock);
                }

                maxRuns = runs.size();
            }

            // No burst run means the frame is treated as not bursting, and the analysis ends.
            if (maxRuns <= 0) {
                // not burst
                voiceClassification.setDetection(134217728);
                voiceClassification.markLong();
                return;
            }

            // sharpen high frequencies
            for (int ix = length - 1; ix > 0; ix--) {
                // First-order pre-emphasis y[n] = x[n] - 0.97 x[n-1] in integer arithmetic; the
                // result goes to runningAverage, whose peaks are no longer needed, so m stays
                // intact for measureSegment.
                int shrp = (m[ix] - m[ix - 1] * 97/100);
                runningAverage[ix] = shrp;
            }
            // Sample 0 has no predecessor and is set to 0.
            runningAverage[0] = 0;

            boolean obundant = false;
            for (int runat = 0; runat < maxRuns; runat++) {
                // Each run analyses the 4096 samples starting at its first window's first sample,
                // the window index times 64.
                int markI = runs.keyAt(runat) * 64;
                int sampleRate = 44100;

                double[] windowA = window;
                ComplexFft fttA = fft;
                double[] lesser2Double = magnitudeBuffer;
                double[] lesser3Double = complexBuffer;
                double[] lesser4Double = logSpectrum;
                // apply windowing
                for (int lsm = 0; lsm < windowA.length; lsm++) {
                    lesser2Double[lsm] = runningAverage[markI + lsm];
                }
                for (int sm = 0; sm < windowA.length; sm++) {
                    lesser2Double[sm] *= (windowA[sm]);
                }
                // interleave as complex values with a zero imaginary part
                for (int lsm = 0; lsm < windowA.length; lsm++) {
                    lesser3Double[lsm * 2] = (lesser2Double[lsm]);
                    lesser3Double[(lsm * 2) + 1] = (0.0);
                }
                // The transform with sign 1 gives the frame's spectrum; the cepstrum step below
                // uses sign -1 on the log spectrum.
                fttA.transform(1, lesser3Double);
                // log magnitude to compress range
                for (int lsm = 0; lsm < windowA.length; lsm++) {
                    double real = lesser3Double[lsm * 2];
                    double imag = lesser3Double[(lsm * 2) + 1];
                    double l = (Math.sqrt(real * real + imag * imag));
                    // log10 of a zero magnitude is negative infinity, which carries into the
                    // following transforms.
                    lesser4Double[lsm * 2] = (Math.log10(l));
                    lesser4Double[(lsm * 2) + 1] = (0.0);
                }

                // cepstrum: inverse FFT of the log magnitude spectrum
                double[] autocorr = autocorrelation;
                System.arraycopy(lesser4Double, 0, autocorr, 0, lesser4Double.length);
                fttA.transform(-1, autocorr);

                // strongest quefrency between 73 and 551 gives the pitch period
                int bestLag = 73;
                // The cepstrum is interleaved, so lag k is read from index 2k; index 146 is lag
                // 73.
                double bestValue = autocorr[146];
                for (int lag = 74; lag <= 551; lag++) {
                    double value = autocorr[lag * 2];
                    if (bestValue < value) {
                        bestLag = lag;
                        bestValue = value;
                    }
                }
                // At 44100 Hz, lags 73 to 551 cover about 604 Hz down to 80 Hz; a best lag of 200
                // gives 220 Hz by integer division.
                int pitchHz = sampleRate / bestLag;

                // keep only the low quefrencies to get the spectral envelope
                double[] spectrumScratch = spectrum;
                final int MIN_CUTOFF = 36;
                final int MAX_CUTOFF = 275;
                int binCount = MIN_CUTOFF;
                // The lifter keeps half the pitch lag, clamped to 36..275: lag 200 keeps 100, lag
                // 73 keeps 36 and lag 551 keeps 275.
                int halfLag = bestLag / 2;
                if (halfLag >= MIN_CUTOFF) {
                    if (halfLag > MAX_CUTOFF) {
                        binCount = MAX_CUTOFF;
                    } else {
                        binCount = halfLag;
                    }
                }

                // copy and scale
                for (int i = 0; i < binCount * 2; i++) {
                    // Both ends of the cepstrum are kept, lags 0 to binCount-1 and their mirror at
                    // the top, scaled by 1/4096; everything between is zeroed before transforming
                    // back into a smoothed log spectrum.
                    spectrumScratch[i] = autocorr[i] / 4096;
                }
                for (int i = binCount * 2; i < (4096 - binCount) * 2; i++) {
                    spectrumScratch[i] = (0.0);
                }
                for (int i = (4096 - binCount) * 2; i < 8192; i++) {
                    spectrumScratch[i] = autocorr[i] / 4096;
                }

                fttA.transform(1, spectrumScratch);

                // local maxima of the envelope
                double[] background = spectrum;
                // minHz is the lower bound for four of the five formant searches.
                int minHz = pitchHz + 1;
                int startBin = minHz * 4096 / sampleRate;
                int[] rejl = null;
                ArrayList<Integer> peakList = new ArrayList<>();
                Math.max(startBin, 3);
                // Bin 510 is about 5491 Hz, close to the 5500 Hz cap used by the formant searches;
                // starting at bin 3 keeps i - 3 in range.
                int maxIndex = Math.min(510, background.length / 2 - 3 - 1);
                // A peak must exceed its immediate neighbours and also the bins 2 and 3 away on
                // each side; only real parts, at even indices, are compared.
                for (int i = 3; i <= maxIndex; i++) {
                    // left < this > right
                    if (!(background[(i-1) * 2] < background[i * 2] &&
                        background[i * 2] > background[(i + 1) * 2])) {
                        continue;
                    }

                    boolean reject = false;

                    // must be higher than the next 2 lower neighbours
                    for (int lower = 2; lower <= 3; lower++) {
                        if (background[i * 2] <= background[(i - lower) * 2]) {
                            reject = true;
                            break;
                        }
                    }
                    if (reject) {
                        continue;
                    }

                    // must be higher than the next 2 upper neighbours
                    for (int upper = 2; upper <= 3; upper++) {
                        if (background[i * 2] <= background[(i + upper) * 2]) {
                            reject = true;
                            break;
                        }
                    }

                    if (reject) {
                        continue;
                    }

                    // passed
                    peakList.add(i);
                }

                // convert list to array
                if (peakList.size() > 0) {
                    // rejl stays null when no bin passes, which later yields tone -1.
                    rejl = new int[peakList.size()];
                    for (int i = 0; i < peakList.size(); i++) {
                        rejl[i] = peakList.get(i);
                    }
                }

                // estimate the lowest formant from pairs of envelope peaks;
                // the result keeps the matched searches in the upper 16 bits
                double[] signal = spectrum;
                int tone;
                if (rejl != null && rejl.length > 0) {
                    // Each search pairs a lower envelope peak with a higher one at least 500 or
                    // 1000 Hz above it and passes both to AttrIds.interpolate, whose bin is
                    // converted with bin * 44100 / 4096 (bin 100 is 1076 Hz); formantHz starts at
                    // 5500 and keeps the lowest accepted estimate.
                    int triple = pitchHz * 3;
                    int tripleTo1100 = triple + 1100;

                    int formantHz;
                    boolean fromSecondHarmonic;
                    int lowA = AttrIds.findPeak(pitchHz * 2 + 300, Math.min(5500, tripleTo1100), signal, rejl);
                    if (lowA >= 0) {
                        int highA = AttrIds.findPeak(Math.max(pitchHz + 2000, lowA * 44100 / 4096 + 1000),
                                Math.min(5500, pitchHz * 5 + 3000), signal, rejl);
                        if (highA >= 0) {
                            formantHz = AttrIds.interpolate(signal, lowA, highA,
                                    Math.min(signal[lowA * 2], signal[highA * 2])) * 44100 / 4096;
                            // The first estimate is accepted only between 1000 Hz and pitch + 2400
                            // Hz and below 5500; otherwise formantHz stays 5500.
                            fromSecondHarmonic = 1000 <= formantHz && formantHz <= pitchHz + 2400;
                            if (!fromSecondHarmonic || 5500 <= formantHz) {
                                formantHz = 5500;
                            }
                        } else {
                            formantHz = 5500;
                            fromSecondHarmonic = false;
                        }
                    } else {
                        formantHz = 5500;
                        fromSecondHarmonic = false;
                    }

                    boolean below3f900;
                    int lowB = AttrIds.findPeak(minHz, Math.min(5500, triple + 900), signal, rejl);
                    int highB;
                    if (lowB >= 0 && (highB = AttrIds.findPeak(Math.max(pitchHz + 1700, lowB * 44100 / 4096 + 1000),
                            Math.min(5500, pitchHz * 5 + 3000), signal, rejl)) >= 0) {
                        int hz = AttrIds.interpolate(signal, lowB, highB,
                                Math.min(signal[lowB * 2], signal[highB * 2])) * 44100 / 4096;
                        // Accepted only between 1000 Hz and pitch + 2400 Hz, and then it can only
                        // lower formantHz.
                        below3f900 = 1000 <= hz && hz <= pitchHz + 2400;
                        if (below3f900 && formantHz > hz) {
                            formantHz = hz;
                        }
                    } else {
                        below3f900 = false;
                    }

                    boolean belowF600;
                    int lowC = AttrIds.findPeak(minHz, Math.min(5500, pitchHz + 600), signal, rejl);
                    int highC;
                    if (lowC >= 0 && (highC = AttrIds.findPeak(Math.max(pitchHz + 500, lowC * 44100 / 4096 + 500),
                            Math.min(5500, tripleTo1100), signal, rejl)) >= 0) {
                        int hz = AttrIds.interpolate(signal, lowC, highC,
                                Math.min(signal[lowC * 2], signal[highC * 2])) * 44100 / 4096;
                        // This pair, searched closer to the pitch, accepts 500 Hz up to pitch +
                        // 1400 Hz.
                        belowF600 = 500 <= hz && hz <= pitchHz + 1400;
                        if (belowF600 && formantHz > hz) {
                            formantHz = hz;
                        }
                    } else {
                        belowF600 = false;
                    }

                    boolean below3f800;
                    int lowD = AttrIds.findPeak(minHz, Math.min(5500, triple + 800), signal, rejl);
                    if (lowD >= 0) {
                        int fromHz = Math.max(pitchHz + 1500, lowD * 44100 / 4096 + 1000);
                        int highD = AttrIds.findPeak(fromHz, Math.min(5500, triple + 3000), signal, rejl);
                        if (highD >= 0) {
                            int hz = AttrIds.interpolate(signal, lowD, highD,
                                    Math.min(signal[lowD * 2], signal[highD * 2])) * 44100 / 4096;
                            below3f800 = 1000 <= hz && hz <= pitchHz + 2400;
                            if (!below3f800) {
                                // retry with an earlier peak in the same range
                                int fallback = AttrIds.findPeakInBins(fromHz * 4096 / 44100, highD - 1, signal, rejl);
                                // When the first upper peak gives an out-of-range estimate, an
                                // upper peak below it in the same bin range is tried instead.
                                if (fallback >= 0) {
                                    hz = AttrIds.interpolate(signal, lowD, fallback,
                                            Math.min(signal[lowD * 2], signal[fallback * 2])) * 44100 / 4096;
                                    below3f800 = 1000 <= hz && hz <= pitchHz + 2400;
                                }
                            }
                            if (below3f800 && formantHz > hz) {
                                formantHz = hz;
                            }
                        } else {
                            below3f800 = false;
                        }
                    } else {
                        below3f800 = false;
                    }

                    boolean belowF500;
                    int lowE = AttrIds.findPeak(minHz, Math.min(5500, pitchHz + 500), signal, rejl);
                    if (lowE >= 0) {
                        int fromHz = Math.max(pitchHz + 2000, lowE * 44100 / 4096 + 1000);
                        int highE = AttrIds.findPeak(fromHz, Math.min(5500, pitchHz * 5 + 3000), signal, rejl);
                        if (highE >= 0) {
                            int hz = AttrIds.interpolate(signal, lowE, highE,
                                    Math.min(signal[lowE * 2], signal[highE * 2])) * 44100 / 4096;
                            // Widest acceptance window: up to pitch + 2900 Hz.
                            belowF500 = 1000 <= hz && hz <= pitchHz + 2900;
                            if (!belowF500) {
                                // retry with an earlier peak in the same range
                                int fallback = AttrIds.findPeakInBins(fromHz * 4096 / 44100, highE - 1, signal, rejl);
                                if (fallback >= 0) {
                                    hz = AttrIds.interpolate(signal, lowE, fallback,
                                            Math.min(signal[lowE * 2], signal[fallback * 2])) * 44100 / 4096;
                                    belowF500 = 1000 <= hz && hz <= pitchHz + 2900;
                                }
                            }
                            if (belowF500 && formantHz > hz) {
                                formantHz = hz;
                            }
                        } else {
                            belowF500 = false;
                        }
                    } else {
                        belowF500 = false;
                    }

                    // Bits 16 to 20 record which searches were accepted, and the low bits hold
                    // formantHz, which never exceeds 5500 and so fits in 16 bits. Example:
                    // searches A and C accepted with C giving 900 Hz yield (5 << 16) | 900 =
                    // 328580.
                    tone = ((belowF500 ? 2 : 0) | (fromSecondHarmonic ? 1 : 0) | (belowF600 ? 4 : 0)
                            | (below3f800 ? 8 : 0) | (below3f900 ? 16 : 0)) << 16 | formantHz;
                } else {
                    // With no envelope peaks, -1 is passed to the AttrIds tests.
                    tone = -1;
                }

                AttrIds.measureSegment(markI, m, new int[]{0, 0});

                // With requireVowel off, every run goes to the pitch check; with it on, only runs
                // whose tone AttrIds classes as harmonic or vowel do.
                if (!AppSettings.SettingsHolder.requireVowel ||
                    AttrIds.isHarmonic(tone) ||
                    AttrIds.isVowel(tone)) {
                    // check pitch against specified range
                    if (AppSettings.SettingsHolder.vf0Low <= pitchHz && pitchHz <= AppSettings.SettingsHolder.vf0High) {
                        // pass
                        voiceClassification.setVoiceType(4096);
                        if (AttrIds.isBright(tone)) {
                            voiceClassification.setFlagsHigh(65536);
                        }
                        if (AttrIds.isNasal(tone)) {
                            voiceClassification.setFlagsHigh(131072);
                        }
                        if (AttrIds.isFricative(tone)) {
                            voiceClassification.setFlagsHigh(262144);
                        }
                        if (AttrIds.isPlosive(tone)) {
                            voiceClassification.setFlagsHigh(524288);
                        }
                        if (AttrIds.isVowelLike(tone)) {
                            voiceClassification.setFlagsHigh(1048576);
                        }
                    } else {
                        // Records that a run passed the tone gate but fell outside the pitch
                        // range.
                        obundant = true;
                    }
                }
            }

            // not found
            if (!voiceClassification.hasFlag(4096)) {
                // Checked after all runs: when none set 4096, the frame gets 16384, and the extra
                // bit shows that at least one run was rejected only for its pitch.
                voiceClassification.setVoiceType(16384);
                if (obundant) {
                    voiceClassification.setFlagsHigh(536870912);
                }
            }

            // test optional constraints
            int currentMS = 0;
            // Counts windows the same way as countSpikeBlocks; reaching clsLong marks the
            // classification long.
            for (int i = 0; i < snBlockPos; i++) {
                int sameValue = blockSums[i];
                int high = AppSettings.SettingsHolder.voiceHigh;

                if (sameValue > high ||
                    (currentMS > 0 && sameValue < -high)) {
                    currentMS++;
                }
            }
            if (currentMS >= AppSettings.SettingsHolder.clsLong) {
                voiceClassification.markLong();
            }

            // test high constraints
            if (maxEnergy > AppSettings.SettingsHolder.loudHigh) {
                // Uses the largest averaged window energy from computeBlockEnergies, not a per-run
                // value.
                voiceClassification.setFlagsHigh(8388608);
            }
        }
    }
}
