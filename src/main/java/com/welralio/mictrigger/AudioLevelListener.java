/*
 * Pulls each periodic chunk of microphone samples from AudioRecord into the activity's ring buffer
 * and analyses it according to the activity's audioMode. Modes 0, 1, 6 and 7 run a pulse detector
 * whose state (pulseStart, pulseOpen, quietCount) lives on the BaseActivity and so carries across
 * chunks. A pulse starts when a sample rises above the voice threshold. It is handed on once
 * enough quiet samples follow, or once the scan wraps round to where it began. Modes 0 and 1 also
 * adapt the silence threshold when autoSilence is on. Modes 2 to 5 report a chunk peak, or for
 * mode 4 a per-8-sample envelope, through dispatchAudioLevel.
 */
package com.welralio.mictrigger;

import android.media.AudioRecord;

import java.util.Arrays;

public final class AudioLevelListener implements AudioRecord.OnRecordPositionUpdateListener {
    public final BaseActivity controller;

    public AudioLevelListener(BaseActivity activity) {
        this.controller = activity;
    }

    @Override
    public final void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public final void onPeriodicNotification(AudioRecord recorder) {
        if (recorder == null) return;
        BaseActivity c = this.controller;
        // The PCM buffer is a ring of 16 chunks of 4096 samples each.
        int offset = c.chunkIndex * 4096;
        short[] buf = c.pcmBuffer;
        // Reads at most one chunk into the current ring slot. A negative result is an AudioRecord
        // error code, and the chunk is then skipped without advancing the ring.
        int read = recorder.read(buf, offset, 4096);
        if (read < 0) return;
        int cc = c.chunkIndex;
        // sampleCounter advances once per lap of the ring, when slot 0 is written, and wraps from
        // 4095 back to 1, so it never returns to 0 after the first lap.
        if (cc == 0) {
            int sc = c.sampleCounter;
            if (sc >= 4095) c.sampleCounter = 1;
            else c.sampleCounter = sc + 1;
        }
        // Moves to the next slot, wrapping 15 to 0, so offsets stay between 0 and 61440.
        c.chunkIndex = cc + 1;
        if (c.chunkIndex >= 16) c.chunkIndex = 0;
        int mode = c.audioMode;
        if (mode == 0 || mode == 1) {
            int threshold, voiceHigh, peak;
            // The quiet threshold is the fixed silenceHigh, or with autoSilence the adaptive
            // bufferInit. resetBuffer runs first if the history buffer doesn't exist yet.
            if (!AppSettings.SettingsHolder.autoSilence) threshold = AppSettings.SettingsHolder.silenceHigh;
            else {
                if (AppSettings.SettingsHolder.buffer == null) AppSettings.SettingsHolder.resetBuffer();
                threshold = AppSettings.SettingsHolder.bufferInit;
            }
            voiceHigh = AppSettings.SettingsHolder.getVoiceThreshold();
            int maxAmp = 0;
            long sumSq = 0L;
            int sample;
            int i = 0;
            while (i < 4096) {
                int s = offset + i;
                // prev is the ring index just before s, wrapping from 0 to the last element. A
                // pulse is started at prev, so prev meets pulseStart again only after a full lap
                // of the ring.
                int prev = (s == 0) ? buf.length - 1 : s - 1;
                sample = Math.abs(buf[s]);
                if (sample > maxAmp) maxAmp = sample;
                BaseActivity ac = this.controller;
                if (ac.pulseStart >= 0) {
                    // A pulse that spans the whole ring without enough quiet ends here, forwarding
                    // samples up to prev - 1 if it was open.
                    if (ac.pulseStart == prev) {
                        if (ac.pulseOpen) BaseActivity.feedSamples(ac, buf, ac.pulseStart, prev - 1, ac.sampleCounter, ac.quietCount);
                        ac = this.controller;
                        ac.pulseStart = -1;
                        ac.quietCount = 0;
                        ac.pulseOpen = false;
                    } else if (sample <= threshold) {
                        // Quiet samples count up, and at silenceLength the pulse ends. If the
                        // pulse was open, its range pulseStart..s is forwarded.
                        ++ac.quietCount;
                        if (ac.quietCount >= AppSettings.SettingsHolder.silenceLength) {
                            if (ac.pulseOpen) BaseActivity.feedSamples(ac, buf, ac.pulseStart, s, ac.sampleCounter, ac.quietCount);
                            this.controller.pulseStart = -1;
                            this.controller.pulseOpen = false;
                        }
                    } else if (!ac.pulseOpen && sample > AppSettings.SettingsHolder.voiceReqHigh) {
                        // A pulse that began between voiceHigh and voiceReqHigh is only tracked.
                        // It opens, and so becomes eligible for forwarding, once a sample exceeds
                        // voiceReqHigh.
                        ac.pulseOpen = true;
                        ac.quietCount = 0;
                    } else {
                        peak = ac.quietCount;
                        // A loud sample keeps the quiet count running once it has reached half of
                        // silenceLength, and resets it otherwise. Example: with silenceLength 100,
                        // a loud sample after 60 quiet ones makes the count 61, but after 40 it
                        // makes it 0.
                        if (peak >= AppSettings.SettingsHolder.silenceLength / 2) {
                            ac.quietCount = peak + 1;
                        } else ac.quietCount = 0;
                    }
                } else if (sample > voiceHigh) {
                    // With no pulse in progress, a sample above the voice threshold starts one at
                    // the previous index. The pulse opens at once if the sample also exceeds
                    // voiceReqHigh.
                    ac.pulseStart = prev;
                    ac.pulseOpen = sample > AppSettings.SettingsHolder.voiceReqHigh;
                    ac.quietCount = 0;
                }
                sumSq += (long) sample * (long) sample;
                i++;
            }
            // Adapt the silence threshold to a running average of the last 64 quiet peaks.
            if (AppSettings.SettingsHolder.autoSilence && maxAmp >= AppSettings.SettingsHolder.silenceHigh) {
                if (AppSettings.SettingsHolder.buffer == null) AppSettings.SettingsHolder.resetBuffer();
                peak = AppSettings.SettingsHolder.getVoiceThreshold();
                // Only chunk peaks between silenceHigh and the voice threshold feed the average.
                // The sum is kept incrementally: add the new peak, step the 64-slot ring, subtract
                // the value being overwritten, then store the new one.
                if (maxAmp < peak) {
                    int balance = AppSettings.SettingsHolder.bufferSum + maxAmp;
                    AppSettings.SettingsHolder.bufferSum = balance;
                    ++AppSettings.SettingsHolder.bufferPos;
                    if (AppSettings.SettingsHolder.bufferPos >= 64) AppSettings.SettingsHolder.bufferPos = 0;
                    AppSettings.SettingsHolder.bufferSum = balance - AppSettings.SettingsHolder.buffer[AppSettings.SettingsHolder.bufferPos];
                    AppSettings.SettingsHolder.buffer[AppSettings.SettingsHolder.bufferPos] = maxAmp;
                    // Example: if the 64 stored peaks sum to 12800, bufferInit becomes 12800 / 64
                    // + 50 = 250. It is capped at one below the voice threshold.
                    AppSettings.SettingsHolder.bufferInit = AppSettings.SettingsHolder.bufferSum / 64 + 50;
                    if (AppSettings.SettingsHolder.bufferInit >= peak) AppSettings.SettingsHolder.bufferInit = peak - 1;
                }
            }
            Math.sqrt(sumSq / 4095L);
            BaseActivity ac = this.controller;
            // The pulse meter is updated only while recording and with the meter active.
            // peakAmplitude receives the chunk offset and read count.
            if (ac.recording && ac.pulseMeter.active) {
                int midi = BaseActivity.peakAmplitude(offset, read, buf);
                this.controller.pulseMeter.update(maxAmp, midi);
                this.controller.pushPulseLevels();
            }
            return;
        }
        // In every mode other than 0 and 1, a read of 0 or 1 samples is ignored. count caps the
        // samples used at one chunk.
        if (read > 1) {
            int count = Math.min(4096, read);
            int midi = BaseActivity.peakAmplitude(offset, read, buf);
            // Modes 6 and 7 run the same pulse detector as above but hand closed pulses to
            // onAudioChunk with the mode. They do not adapt the silence threshold.
            if (mode == 6 || mode == 7) {
                int thr, plot_count = 0, sig_len;
                if (!AppSettings.SettingsHolder.autoSilence) thr = AppSettings.SettingsHolder.silenceHigh;
                else {
                    if (AppSettings.SettingsHolder.buffer == null) AppSettings.SettingsHolder.resetBuffer();
                    thr = AppSettings.SettingsHolder.bufferInit;
                }
                sig_len = AppSettings.SettingsHolder.getVoiceThreshold();
                for (int i = 0; i < 4096; ++i) {
                    int s = offset + i;
                    int prev = (s == 0) ? buf.length - 1 : s - 1;
                    int sample = Math.abs(buf[s]);
                    plot_count = sample > plot_count ? sample : plot_count;
                    int ps = this.controller.pulseStart;
                    if (ps >= 0) {
                        if (ps == prev) {
                            if (this.controller.pulseOpen)
                                this.controller.onAudioChunk(mode, buf, this.controller.pulseStart, prev - 1, this.controller.sampleCounter, this.controller.quietCount);
                            this.controller.pulseStart = -1;
                            this.controller.quietCount = 0;
                            this.controller.pulseOpen = false;
                        } else if (sample <= thr) {
                            int qc = this.controller.quietCount + 1;
                            this.controller.quietCount = qc;
                            if (qc < AppSettings.SettingsHolder.silenceLength) {
                                continue;
                            }
                            if (this.controller.pulseOpen)
                                this.controller.onAudioChunk(mode, buf, ps, s, this.controller.sampleCounter, qc);
                            this.controller.pulseStart = -1;
                            this.controller.pulseOpen = false;
                        } else {
                            int qc;
                            if (!this.controller.pulseOpen && sample > AppSettings.SettingsHolder.voiceReqHigh) {
                                this.controller.pulseOpen = true;
                                qc = 0;
                            } else {
                                qc = this.controller.quietCount;
                                qc = qc >= AppSettings.SettingsHolder.silenceLength / 2 ? qc + 1 : 0;
                            }
                            this.controller.quietCount = qc;
                        }
                    } else if (sample > sig_len) {
                        this.controller.pulseStart = prev;
                        this.controller.pulseOpen = sample > AppSettings.SettingsHolder.voiceReqHigh;
                        this.controller.quietCount = 0;
                    }
                }
                // Only the sample count is passed; the peak and level arguments are -1.
                if (mode == 6) this.controller.dispatchAudioLevel(6, -1, -1, count);
                else this.controller.dispatchAudioLevel(7, -1, -1, count);
            } else {
                // The peak covers the first count samples of the current slot.
                int peakAmp = 0;
                for (int i = 0; i < count; i++) {
                    int sample = Math.abs(buf[i + offset]);
                    if (sample > peakAmp) peakAmp = sample;
                }
                // Modes 2, 3 and 5 send their peak with dispatch codes 0, 1 and 3.
                if (mode == 2) this.controller.dispatchAudioLevel(0, peakAmp, midi, count);
                else if (mode == 3) this.controller.dispatchAudioLevel(1, peakAmp, midi, count);
                else if (mode == 4) {
                    int[] marks = this.controller.sampleHistory;
                    int mark_count = this.controller.markerIndex, high, env_high;
                    boolean above = false;
                    // high is the last index read, clamped to the buffer end. This chunk's markers
                    // take one slot per 8 samples, appended after markerIndex. They are zeroed
                    // first, along with one slot past the end when it fits.
                    high = Math.min(buf.length - 1, read + offset - 1);
                    int sample = Math.abs(buf[offset]);
                    int sign = buf[offset] >= 0 ? 1 : 0;
                    // Example: 4096 samples read at offset 0 with markerIndex 10 give high 4095
                    // and plot_count 4096 / 8 + 10 = 522. Slots 10 to 521 are cleared, and slot
                    // 522 is set to 0.
                    int plot_count = (high - offset + 1) / 8 + mark_count;
                    Arrays.fill(marks, mark_count, plot_count, 0);
                    if (marks.length > plot_count) marks[plot_count] = 0;
                    env_high = offset;
                    int p = offset + 1;
                    // Keep the largest magnitude of each half-wave, bucketed per 8 samples.
                    while (p <= high) {
                        int spl = Math.abs(buf[p]);
                        above = buf[p] >= 0;
                        // On a sign change, the previous half-wave's peak goes into the bucket of
                        // the sample where that peak occurred, keeping the larger value if the
                        // bucket is already filled. Tracking then restarts from this sample.
                        if (above != (sign != 0)) {
                            int idx = mark_count + (env_high - offset) / 8;
                            if (marks[idx] < sample) marks[idx] = sample;
                            sample = spl;
                            sign = above ? 1 : 0;
                            env_high = p;
                        } else if (spl > sample) {
                            sample = spl;
                            env_high = p;
                        }
                        ++p;
                    }
                    // The new end of the marker list is stored in markerIndex and passed as the
                    // second dispatch argument.
                    high = plot_count;
                    this.controller.markerIndex = plot_count;
                    this.controller.dispatchAudioLevel(2, high, midi, count);
                } else if (mode == 5) this.controller.dispatchAudioLevel(3, peakAmp, midi, count);
            }
            // Outside modes 0 and 1, pulse levels are pushed whenever the meter is active, whether
            // or not recording is on.
            if (this.controller.pulseMeter.active) {
                this.controller.pushPulseLevels();
            }
        }
    }
}
