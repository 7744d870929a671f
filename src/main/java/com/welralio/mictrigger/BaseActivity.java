package com.welralio.mictrigger;

import app.runnables.DispatchTask;

/**
 * The main activity's sound-to-event functions. AudioLevelListener cuts the microphone ring into
 * pulses; each pulse is analysed by PitchAnalyzer and its flags become the event mask that the
 * screens show and the current page's panel answers to.
 */
public abstract class BaseActivity extends MainActivityBase {
    // feedSamples runs on the recorder's handler only, so one analyzer and its buffers serve all
    static final PitchAnalyzer analyzer = new PitchAnalyzer();
    static final int[] samples = new int[65536];
    static final int[] levels = new int[65536];
    static final DetectedVoiceFlags voice = new DetectedVoiceFlags();
    static final int[] edges = new int[2];

    // A voice event waits clsStop samples for a second part that makes it a gap; heldEnd is the
    // sample time where its voiced part ended.
    public int heldMask;
    public long heldEnd;
    public final Runnable releaseHeld = new Runnable() {
        @Override
        public void run() {
            // A pulse that began in time is still being cut: its feedSamples decides.
            if (recording && pulseStart >= 0) {
                handler.postDelayed(this, 100L);
            } else if (heldMask != 0) {
                postEvent(BaseActivity.this, heldMask);
                heldMask = 0;
            }
        }
    };

    /**
     * The pulse [start, end] of the 65536-sample ring (it may wrap) ended quietCount quiet samples
     * after its last loud one, in ring lap sampleCounter.
     */
    static void feedSamples(BaseActivity activity, short[] buf, int start, int end, int sampleCounter,
            int quietCount) {
        int len = ((end - start) & 0xffff) + 1;
        for (int i = 0; i < len; i++) {
            samples[i] = buf[(start + i) & 0xffff];
        }
        analyzer.analyze(samples, levels, len, voice, edges);
        int mask = eventMask(voice.flags);
        // cough and noise are shown at once and leave a waiting voice event alone
        if ((mask & 60) == 0) {
            postEvent(activity, mask);
            return;
        }
        long endTime = (long) sampleCounter * 65536 + (end & 0xffff);
        long distance = endTime - len + 1 - activity.heldEnd;
        if (activity.heldMask != 0) {
            activity.handler.removeCallbacks(activity.releaseHeld);
            int held = activity.heldMask;
            activity.heldMask = 0;
            if (distance >= 0 && distance < AppSettings.SettingsHolder.clsStop) {
                postEvent(activity, gapMask(held, mask));
                return;
            }
            postEvent(activity, held);
        }
        // With preferLong a long part is not the first half of a gap.
        if ((mask & 40) != 0 && AppSettings.SettingsHolder.preferLong) {
            postEvent(activity, mask);
            return;
        }
        activity.heldMask = mask;
        activity.heldEnd = endTime - quietCount;
        int wait = Math.max(0, AppSettings.SettingsHolder.clsStop - quietCount);
        activity.handler.postDelayed(activity.releaseHeld, wait * 1000L / 44100);
    }

    /**
     * Event of one pulse: cough for a sustained loud span, a noise label (64 short, 128 long,
     * 1 << 17 noisy throughout, 1 << 18 pitch out of range), or voice: 4 short, 8 long, 16 loud
     * short, 32 loud long. The tone classes pick no event.
     */
    static int eventMask(int flags) {
        if ((flags & 0x2000) != 0) return 1024;
        if ((flags & 0x4000) != 0 || (flags & 0x1000) == 0) {
            if ((flags & 0x1000000) != 0) return 1 << 17;
            if ((flags & 0x20000000) != 0) return 1 << 18;
            return (flags & 0x8000) != 0 ? 128 : 64;
        }
        int mask = (flags & 0x800000) != 0 ? 16 : 4;
        return (flags & 0x8000) != 0 ? mask * 2 : mask;
    }

    // two voice parts close together: a loud gap when either part was loud
    static int gapMask(int first, int second) {
        return ((first | second) & 48) != 0 ? 512 : 256;
    }

    // Shows the event on the screens (onPageAction); while listening, a panel event also runs the
    // current page's action for it.
    static void postEvent(BaseActivity activity, int mask) {
        activity.pendingPage = mask;
        activity.pendingAction = true;
        activity.handler.post(new DispatchTask(2, activity));
        if (activity.audioMode == 0 && (mask & 0x1f3c) != 0) {
            synchronized (activity.actionRunnable) {
                activity.handler.removeCallbacks(activity.actionRunnable);
                activity.actionRunnable.actionId = mask;
                activity.handler.post(activity.actionRunnable);
            }
        }
    }

    /**
     * The loudest mean |sample| over 2048 samples of the chunk (all of it when shorter): the level
     * that PitchAnalyzer compares with voiceHigh and loudHigh.
     */
    static int peakAmplitude(int offset, int count, short[] buf) {
        if (count <= 0) return 0;
        int n = Math.min(2048, count);
        int sum = 0, max = 0;
        for (int i = 0; i < count; i++) {
            sum += Math.abs(buf[offset + i]);
            if (i >= n) sum -= Math.abs(buf[offset + i - n]);
            if (i >= n - 1 && sum > max) max = sum;
        }
        return max / n;
    }
}
