package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Synthetic sound (44.1 kHz mono 16-bit, zero background) through the microphone ring,
 * AudioLevelListener's pulses, feedSamples and PitchAnalyzer to the events onPageAction gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEventTest {
    public static class Host extends BaseActivity {
        final List<Integer> events = new ArrayList<>();

        @Override
        public void onPageAction(int pageindex, boolean isPress) {
            events.add(pageindex);
        }

        @Override
        public void onConnectionChanged() {
        }

        @Override
        public Fragment createPageFragment() {
            return null;
        }

        @Override
        public void setupPages() {
        }
    }

    // Plays the parts (Integer: ms of silence, short[]: samples) in periods of 4096, then 1.5 s of
    // silence, advancing the clock with the sound.
    static List<Integer> listen(Object... parts) {
        short[] pcm = new short[0];
        for (Object part : parts) {
            short[] add = part instanceof Integer ? new short[(Integer) part * 441 / 10] : (short[]) part;
            pcm = Arrays.copyOf(pcm, pcm.length + add.length);
            System.arraycopy(add, 0, pcm, pcm.length - add.length, add.length);
        }
        short[] sound = pcm;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, pos++) data[offset + i] = pos < sound.length ? sound[pos] : 0;
                return size;
            }
        });
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 32768);
        recorder.startRecording();
        Host host = new Host();
        host.recording = true;
        AudioLevelListener listener = new AudioLevelListener(host);
        for (int i = 0; i < sound.length / 4096 + 16; i++) {
            listener.onPeriodicNotification(recorder);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(4096L * 1000000000L / 44100));
        }
        return host.events;
    }

    // copies the sound into pcm at ms
    static void place(short[] pcm, int ms, short[] sound) {
        System.arraycopy(sound, 0, pcm, ms * 441 / 10, sound.length);
    }

    // 150 Hz sawtooth, rich in harmonics like a voice; mean |x| is half the peak
    static short[] voice(int peak, int ms) {
        short[] s = new short[ms * 441 / 10];
        for (int i = 0; i < s.length; i++) s[i] = (short) (peak * (2 * (i * 150 % 44100) - 44100) / 44100);
        return s;
    }

    static short[] noise(int peak, int ms) {
        Random random = new Random(7);
        short[] s = new short[ms * 441 / 10];
        for (int i = 0; i < s.length; i++) s[i] = (short) (random.nextInt(2 * peak + 1) - peak);
        return s;
    }

    // mains hum at 50 Hz, below the quiet threshold
    static short[] hum(int peak, int ms) {
        short[] s = new short[ms * 441 / 10];
        for (int i = 0; i < s.length; i++) s[i] = (short) (peak * Math.sin(2 * Math.PI * 50 * i / 44100));
        return s;
    }

    @Test
    public void shortAndLongVoice() {
        assertEquals(List.of(4), listen(200, voice(1000, 150)));
        // this pulse also runs across the end of the ring
        assertEquals(List.of(8), listen(1000, voice(1000, 800)));
    }

    @Test
    public void shortVoiceOverAHumStaysShort() {
        short[] pcm = hum(150, 1000);
        place(pcm, 200, voice(1000, 270));
        assertEquals(List.of(4), listen(pcm));
    }

    @Test
    public void voicedPartsAroundNoiseAreAnalysedApart() {
        assertEquals(List.of(8), listen(200, voice(1000, 150), noise(1000, 100), voice(1000, 150)));
        // every 32-window piece whose pitch is checked lies in voiced windows, none in the noise
        PitchAnalyzer analyzer = BaseActivity.analyzer;
        for (int i = 0; i < analyzer.runs.size(); i++) {
            for (int w = analyzer.runs.keyAt(i); w <= analyzer.runs.valueAt(i); w++) {
                assertTrue("window " + w, analyzer.blockSums[w] > 0);
            }
        }
    }

    @Test
    public void shortAndLongLoudVoice() {
        assertEquals(List.of(16), listen(200, voice(2500, 150)));
        assertEquals(List.of(32), listen(200, voice(2500, 800)));
    }

    @Test
    public void twoPartsCloseTogetherAreAGap() {
        assertEquals(List.of(256), listen(200, voice(1000, 120), 150, voice(1000, 120)));
        assertEquals(List.of(512), listen(200, voice(1000, 120), 150, voice(2500, 120)));
        // the second part began in time but is still sounding when clsStop has passed
        assertEquals(List.of(256), listen(200, voice(1000, 120), 400, voice(1000, 250)));
        // parts further apart than clsStop stay two events
        assertEquals(List.of(4, 4), listen(200, voice(1000, 120), 700, voice(1000, 120)));
    }

    @Test
    public void preferLongDecidesALongFirstPart() {
        assertEquals(List.of(8, 4), listen(200, voice(1000, 800), 150, voice(1000, 120)));
        AppSettings.SettingsHolder.preferLong = false;
        try {
            assertEquals(List.of(256), listen(200, voice(1000, 800), 150, voice(1000, 120)));
        } finally {
            AppSettings.SettingsHolder.preferLong = true;
        }
    }

    @Test
    public void cough() {
        assertEquals(List.of(1024), listen(200, noise(12000, 200)));
    }

    @Test
    public void silenceAndNoiseGiveNoPanelEvent() {
        assertEquals(List.of(), listen(1000));
        // white noise is only labelled (noisewhole), no panel answers it
        assertEquals(List.of(1 << 17), listen(200, noise(3000, 300)));
    }
}
