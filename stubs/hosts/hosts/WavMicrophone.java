/*
 * Stand-in for the phone's microphone under Robolectric: the native side of
 * android.media.AudioRecord, fed from a 44.1 kHz mono 16-bit WAV file. Reads return the file's
 * samples in order; while recording, each period of frames set by setPositionNotificationPeriod
 * becomes available at the file's sample rate on the main looper's clock, and the recorder gets
 * the periodic notification the way the device posts it, so the app's
 * OnRecordPositionUpdateListener runs on its own handler. The file ends the feed. Used with
 * @Config(shadows = WavMicrophone.class), in place of Robolectric's ShadowAudioRecord.
 */
package hosts;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

@Implements(AudioRecord.class)
public class WavMicrophone {
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);
    /** AudioRecord's event code for a periodic position notification. */
    static final int NATIVE_EVENT_NEW_POS = 3;
    private static short[] samples = new short[0];

    @RealObject
    private AudioRecord record;
    private Handler clock;
    private long start;
    private int period, position, notified;

    /** The WAV file that each startRecording() plays from its beginning. */
    public static void use(File wav) throws IOException, UnsupportedAudioFileException {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            if (!in.getFormat().matches(FORMAT)) {
                throw new UnsupportedAudioFileException("not 44.1 kHz mono 16-bit PCM: " + in.getFormat());
            }
            final ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            samples = new short[bytes.remaining() / 2];
            bytes.asShortBuffer().get(samples);
        }
    }

    /** Writes samples as a 44.1 kHz mono 16-bit WAV file. */
    public static void write(File wav, short[] pcm) throws IOException {
        final ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), FORMAT, pcm.length),
                AudioFileFormat.Type.WAVE, wav);
    }

    @Resetter
    public static void reset() {
        samples = new short[0];
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
        return 4096 * 2 * channels;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        position = 0;
        notified = 0;
        start = SystemClock.uptimeMillis();
        clock = new Handler(Looper.getMainLooper());
        next();
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected void native_stop() {
        if (clock != null) {
            clock.removeCallbacksAndMessages(null);
            clock = null;
        }
    }

    @Implementation
    protected int native_set_pos_update_period(int frames) {
        period = frames;
        if (clock != null) {
            clock.removeCallbacksAndMessages(null);
            next();
        }
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_get_pos_update_period() {
        return period;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        final int n = Math.max(0, Math.min(size, samples.length - position));
        System.arraycopy(samples, position, data, offset, n);
        position += n;
        return n;
    }

    /** Schedules the notification for the next period of frames, while the file lasts. */
    private void next() {
        if (period <= 0 || notified + period > samples.length) {
            return;
        }
        final long due = start + (long) Math.ceil((notified + period) * 1000.0 / record.getSampleRate());
        clock.postAtTime(() -> {
            notified += period;
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(record)),
                    ClassParameter.from(int.class, NATIVE_EVENT_NEW_POS),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
            next();
        }, due);
    }
}
