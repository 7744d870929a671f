/*
 * Two static helpers: one reads the lowest volume index of the music stream from an AudioManager,
 * and the other paints a window's navigation bar divider black.
 */
package com.welralio.mictrigger;

import android.graphics.Color;
import android.media.AudioManager;
import android.view.Window;

public final class AudioWindowUtils {
    public static int getMinVolume(final AudioManager aman) {
        return aman.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }
    /**
     * setNavigationBarDividerColor exists only from API 28, so callers must check the version
     * first, as ThemedMainActivity does.
     */
    public static void hideNavigationBarDivider(final Window w) {
        w.setNavigationBarDividerColor(Color.BLACK);
    }
}
