package com.welralio.mictrigger;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A Bitmap LRU cache sized in bytes.
 */
final public class BitmapLruCache
        extends LruCache<String, CachedBitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Bytes per entry. Example: a 100×50 ARGB_8888 bitmap has 400 row bytes, giving 20000. An
     * entry without a bitmap counts as 4.
     */
    @Override
    public final int sizeOf(
            final String key, final CachedBitmap value) {
        // approximate the memory size of the cached item
        return ((value == null)
            ? 0
            : ((value.bitmap == null)
                ? (Integer.SIZE / 8)
                : ((value.bitmap.getRowBytes() * value.bitmap.getHeight()))));
    }
}
