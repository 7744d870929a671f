package app.core;

import android.media.AudioFormat;
import android.util.Pair;

import java.util.Arrays;
import java.util.Objects;

public final class AudioCapabilities {

  public static final AudioCapabilities DEFAULT =
      new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT});

  /** Encoding to maximum passthrough channel count. */
  public static final FixedMap FORMAT_SUPPORT;

  static {
    Integer two = 2;
    Integer five = 5;
    Integer six = 6;
    FixedList.of(two, five, six);
    FixedMapBuilder pr = new FixedMapBuilder(4);
    pr.put(five, six);
    pr.put(17, six);
    pr.put(7, six);
    pr.put(30, 10);
    pr.put(18, six);
    Integer eight = 8;
    pr.put(six, eight);
    pr.put(eight, eight);
    pr.put(14, eight);

    FORMAT_SUPPORT = pr.build();

  }

  public final int[] supportedEncodings;


  /**
   * @param supportedEncodings A list of supported encodings.
   */
  public AudioCapabilities(int[] supportedEncodings) {
    this.supportedEncodings = Arrays.copyOf(supportedEncodings, supportedEncodings.length);
    Arrays.sort(this.supportedEncodings);
  }

  /**
   * Returns the encoding and channel count to configure an audio track with to play back an input
   * format, or {@code null} if this configuration is not supported.
   *
   * @param inputFormat The input format.
   * @return The encoding and channel count to configure an audio track with to play back an input
   *     format, or {@code null} if this configuration is not supported.
   */
  public final Pair<Integer, Integer> getSupportedFormat(TrackFormat inputFormat) {
    int audioEncoding = MimeTypeUtils.getEncoding(Objects.requireNonNull(inputFormat.mimeType), inputFormat.codecs);
    if (!FORMAT_SUPPORT.containsKey(audioEncoding)) {
      return null;
    }
    // E-AC3 JOC falls back to E-AC3 when it isn't supported.
    if (audioEncoding == AudioFormat.ENCODING_E_AC3_JOC) {
      if (Arrays.binarySearch(supportedEncodings, (int)AudioFormat.ENCODING_E_AC3_JOC) < 0) {
        audioEncoding = AudioFormat.ENCODING_E_AC3;
      }
    }

    if (audioEncoding == AudioFormat.ENCODING_DTS_HD) {
      // DTS-HD falls back to DTS when it isn't supported.
      if (Arrays.binarySearch(supportedEncodings, (int)AudioFormat.ENCODING_DTS_HD) < 0) {
        audioEncoding = AudioFormat.ENCODING_DTS;
      }
    }

    if (audioEncoding == 30) {
      // Encoding 30 falls back to DTS when it isn't supported.
      if (Arrays.binarySearch(supportedEncodings, 30)
          < 0) {
        audioEncoding = AudioFormat.ENCODING_DTS;
      }
    }

    if (Arrays.binarySearch(supportedEncodings, audioEncoding) < 0) {
      return null;
    }

    int maxChannelCount;
    if (inputFormat.channelCount == -1
        || (audioEncoding == AudioFormat.ENCODING_E_AC3_JOC)) {
      int sampleRate = inputFormat.sampleRate;
      if (sampleRate == -1) {
        sampleRate = 48000;
      }
      if (Platform.SDK_INT >= 29) {
        maxChannelCount = PassthroughSupport.maxChannelCount(audioEncoding, sampleRate);
      } else {
        Integer channelCount = (Integer) FORMAT_SUPPORT.getOrDefault(audioEncoding, 0);
        maxChannelCount = channelCount;
      }
    } else if (inputFormat.mimeType.equals("")
        ? inputFormat.channelCount > 10 : inputFormat.channelCount > 10) {
      return null;
    } else {
      maxChannelCount = inputFormat.channelCount;
    }

    // Up to API 28, 7 channels map to 8 and 3 to 5 channels map to 6.
    if (Platform.SDK_INT <= 28) {
      if (maxChannelCount == 7) {
        maxChannelCount = 8;
      } else if (maxChannelCount == 3 || maxChannelCount == 4 || maxChannelCount == 5) {
        maxChannelCount = 6;
      }
    }
    if (Platform.SDK_INT <= 26 && "fugu".equals(Platform.DEVICE) && maxChannelCount == 1) {
      maxChannelCount = 2;
    }

    int channelConfig = Platform.audioTrackChannelConfig(maxChannelCount);
    if (channelConfig == AudioFormat.CHANNEL_INVALID) {
      return null;
    }

    return Pair.create(audioEncoding, channelConfig);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AudioCapabilities)) {
      return false;
    }
    AudioCapabilities audioCapabilities = (AudioCapabilities) other;
    return Arrays.equals(supportedEncodings, audioCapabilities.supportedEncodings);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(supportedEncodings) * 31 + 10;
  }

  @Override
  public final String toString() {
    return "AudioCapabilities[maxChannelCount=" + 10 + ", "
        + "supportedEncodings=" + Arrays.toString(supportedEncodings) + "]";
  }
}
