/*
 * Loads images off the main thread from two sources: OBS source screenshots through an
 * ObsController and Animaze item icons through an AnimazeClient. The decoded bitmaps are cached by
 * image key. A ScreenshotLoadTask first checks bitmapCache, then fetches base64 image data,
 * decodes it and stores the bitmap; when a load fails, it records a fallback drawable id in
 * fallbackIcons instead. When it finishes or is cancelled, the task removes its key from
 * loadingTasks, and when it finishes it also tells a still reachable listener the key. The task
 * holds the cache, the source and the listener only through weak references, so it does not keep
 * them alive.
 */
package com.welralio.mictrigger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.x0.welralio.mictrigger.animazeplugin.AMRequest;
import com.x0.welralio.mictrigger.animazeplugin.AMRequestGetItemIcon;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetItemIcon;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.message.response.sources.GetSourceScreenshotResponse;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous image cache for Animaze item icons and OBS source
 * screenshots.
 */
final public class ImageCache {
    /**
     * Called from onPostExecute on the main thread with the finished key, for failed loads as well
     * as successful ones.
     */
    public static interface ImageLoadListener {
        abstract public void onImageLoaded(String imageKey);
    }

    /**
     * Byte budget of bitmapCache; being static, each constructor call clamps the value left by the
     * previous one.
     */
    static public int memoryCacheSize = 8 * 1024 * 1024;
    static public int bitmapCacheSize = (2 * 1024 * 1024);

    /**
     * Image key to the icon id stored by storeFallbackIcon. getFallbackIcon returns 0 for a key with no
     * entry.
     */
    public Map<String, Integer> fallbackIcons;

    /** Image loading tasks in progress, by image key. */
    public HashMap<String, ScreenshotLoadTask> loadingTasks;

    /**
     * LRU cache of loaded bitmaps.
     */
    public BitmapLruCache bitmapCache;

    /**
     * Reads through the LRU, which also marks the key as recently used. An entry whose bitmap has
     * been recycled is evicted and reported as a miss, so it is reloaded rather than drawn; an
     * entry holding a null bitmap is returned unchanged.
     */
    public final CachedBitmap getCachedBitmap(final String imageKey) {
        final CachedBitmap value = bitmapCache.get(imageKey);
        if (value != null) {
            final Bitmap bitmap = value.bitmap;
            if (bitmap != null && bitmap.isRecycled()) {
                bitmapCache.remove(imageKey);
                return null;
            }
        }
        return value;
    }

    public final int getFallbackIcon(String name) {
        final Integer value = fallbackIcons.get(name);
        return ((value == null) ? 0 : (int) value);
    }

    public ImageCache() {
        super();

        // Keep the cache sizes between 1/12 and 1/6 (1/32 and 1/16) of the
        // maximum heap size.
        long total = Runtime.getRuntime().maxMemory();
        // Example with a 256 MiB heap (268435456 bytes): total / 6 is 44739242 and total / 12 is
        // 22369621, so the default 8388608 is raised to 22369621. The bitmap size goes from
        // 2097152 up to total / 32 = 8388608, below the 16777216 upper limit.
        if (memoryCacheSize > total / 6) {
            memoryCacheSize = (int) (total / 6);
        } else if (memoryCacheSize < total / 12) {
            memoryCacheSize = (int) (total / 12);
        }
        if (bitmapCacheSize > total / 16) {
            bitmapCacheSize = (int) (total / 16);
        } else if (bitmapCacheSize < total / 32) {
            bitmapCacheSize = (int) (total / 32);
        }
        // fallbackIcons is written from doInBackground on worker threads, hence the synchronized
        // wrapper; loadingTasks is a plain map that removeLoadingTask locks on itself.
        fallbackIcons = Collections.synchronizedMap(new HashMap<String, Integer>());
        loadingTasks = new HashMap<String, ScreenshotLoadTask>();
        // BitmapLruCache weighs each entry as row bytes times height, so memoryCacheSize acts as a
        // byte limit.
        bitmapCache = new BitmapLruCache(memoryCacheSize);
    }

    /* Types */

    /**
     * Asynchronous image loading task.
     */
    static final public class ScreenshotLoadTask
            extends AsyncTask<String, Long, CachedBitmap> {
        /**
         * Which of the two source references is set depends on the constructor used.
         * doInBackground takes the OBS path only while the controller is still reachable; once it
         * has been collected, the Animaze path finds a null reference, loads nothing and records
         * the fallback icon.
         */
        public WeakReference<ObsController> obsControllerRef;
        public WeakReference<AnimazeClient> animazeClientRef;

        public String sourceName;
        public WeakReference<ImageLoadListener> listenerRef;
        public String imageKey;
        /**
         * Drawable id recorded by storeFallbackIcon when a load fails; each constructor sets its
         * own default.
         */
        public int iconResId;
        /**
         * Screenshot size requested from OBS; the Animaze constructor leaves both at 0, and its
         * path does not read them.
         */
        public int width;
        public int height;
        public WeakReference<ImageCache> cacheRef;
        /**
         * When false, a decoded bitmap is returned without entering bitmapCache, and a failed load
         * records no fallback icon.
         */
        public boolean cacheEnabled;
        public boolean skipCache;
        /** Set once refreshPanels has started the task. */
        public boolean started;

        public ScreenshotLoadTask(
                final AnimazeClient animazeClient,
                final String sourceName,
                final ImageLoadListener listener,
                final String imageKey,
                final ImageCache cache) {
            super();
            obsControllerRef = null;
            animazeClientRef = new WeakReference<AnimazeClient>(animazeClient);
            this.sourceName = sourceName;
            listenerRef = ((listener != null)
                    ? (new WeakReference<ImageLoadListener>(listener)) : null);
            this.imageKey = imageKey;
            iconResId = R.drawable.ic_anm_item;
            width = 0;
            height = 0;
            cacheRef = new WeakReference<ImageCache>(cache);
            cacheEnabled = true;
            skipCache = false;
        }

        public ScreenshotLoadTask(
                final ObsController obsController,
                final String sourceName,
                final ImageLoadListener listener,
                final String imageKey,
                final int width, final int height,
                final ImageCache cache) {
            super();
            obsControllerRef = new WeakReference<ObsController>(obsController);
            animazeClientRef = null;
            this.sourceName = sourceName;
            listenerRef = ((listener != null)
                    ? (new WeakReference<ImageLoadListener>(listener)) : null);
            this.imageKey = imageKey;
            iconResId = R.drawable.ic_menu_blank_off;
            this.width = width;
            this.height = height;
            cacheRef = new WeakReference<ImageCache>(cache);
            cacheEnabled = true;
            skipCache = false;
        }

        public final void storeFallbackIcon(final int iconId, final String imageKey) {
            // An icon id of 0 is never stored, so 0 from getFallbackIcon means no entry.
            if (cacheRef == null || iconId == 0) {
                return;
            }
            final ImageCache cache = cacheRef.get();
            if (cache == null) {
                return;
            }
            if (iconId != 0) {
                cache.fallbackIcons.put(imageKey, iconId);
            }
        }

        /**
         * Both callbacks pass imageKey here, so loadingTasks entries are keyed by image key
         * despite the parameter name. A null key or a collected cache makes this a no-op.
         */
        public final void removeLoadingTask(final String sourceName) {
            if (cacheRef == null || sourceName == null) {
                return;
            }
            final ImageCache cache = cacheRef.get();
            if (cache == null || cache.loadingTasks == null) {
                return;
            }
            synchronized (cache.loadingTasks) {
                cache.loadingTasks.remove(sourceName);
            }
        }

        /**
         * The execute arguments are ignored, and every input comes from the fields. Runs on a
         * worker thread and may block for about two seconds on either network request.
         */
        @Override
        public final CachedBitmap doInBackground(String... parameter) {
            /* Look for the image in the in-memory cache first. */
            final ImageCache cache = ((cacheRef == null) ? null : cacheRef.get());
            final CachedBitmap cachedBitmap
                    = ((cache != null) ? cache.getCachedBitmap(imageKey) : null);
            Bitmap bitmap = null;
            // A cache hit returns before the cancellation and cacheEnabled checks, so even a
            // cancelled task hands back the cached entry.
            if (cachedBitmap != null) {
                return cachedBitmap;
            }

            final ObsController obsController = ((obsControllerRef == null)
                    ? null : obsControllerRef.get());
            if (obsController != null) {
                // OBS source screenshot retrieval
                if (! obsController.connected) {
                    // Without a connection or a current scene, null is returned without caching or
                    // storeFallbackIcon.
                    return null;
                }
                final String currentSceneName = obsController.currentScene;
                if (currentSceneName == null) {
                    return null;
                }
                final long timeout = 2000L;  // 2[sec].

                if (sourceName != null) {
                    final GetSourceScreenshotResponse response
                            = obsController.remoteController.getSourceScreenshot(
                                sourceName, currentSceneName,
                                width, height, -1, timeout);
                    if (response != null && response.isSuccessful()
                            && response.getImageData() != null) {
                        final int length = response.getImageData().length();
                        if (length > 0) {
                            // Skip a data URI prefix such as "data:image/png;base64,".
                            final int separatorIndex = Math.max(
                                    response.getImageData().indexOf(';'),
                                    response.getImageData().indexOf(','));
                            // Example: "data:image/png;base64,AAAA" has ';' at 14 and ',' at 21,
                            // so decoding starts at 22; plain base64 contains neither character
                            // and starts at 0.
                            final int startIndex = ((separatorIndex >= 0) ? (separatorIndex + 1) : 0);
                            // A string that ends with the separator leaves nothing to decode, so
                            // bitmap stays null and the fallback path is taken.
                            if (startIndex < length) {
                                final String imageData = response.getImageData();
                                final byte[] data = Base64.decode(
                                        ((startIndex != 0) ? imageData.substring(
                                            startIndex, length) : imageData), 0);
                                // decodeByteArray yields null for bytes that are not a decodable
                                // image, which also leads to the fallback icon.
                                bitmap = BitmapFactory.decodeByteArray(
                                        data, 0, data.length);
                            }
                        }
                    }
                }
            } else {
                // Animaze icon retrieval
                final AnimazeClient animazeClient = ((animazeClientRef == null)
                    ? null : animazeClientRef.get());
                if (animazeClient != null) {
                    // A closed Animaze connection returns null at once, caching nothing and
                    // recording no fallback icon.
                    if (! animazeClient.isOpen()) {
                        return null;
                    }
                    final String seraphItemKey = sourceName;
                    AMResponseGetItemIcon response;
                    if (animazeClient.isOpen()) {
                        final AMRequest request = AMRequestGetItemIcon.create(seraphItemKey);
                        // The request id is mapped to the item key before send, so the entry
                        // already exists when a reply with that id comes back.
                        animazeClient.iconRequests.put(request.id, seraphItemKey);
                        final AnimazeClient.LatchConsumer waiter
                                = new AnimazeClient.LatchConsumer<>();
                        animazeClient.connection.send(request, waiter);
                        try {
                            // The await result is not checked: after the two second limit,
                            // response is whatever waiter.value holds at that moment, and an
                            // interrupt yields null.
                            waiter.latch.await(2000L, TimeUnit.MILLISECONDS);
                            response = (AMResponseGetItemIcon) waiter.value;
                        } catch (InterruptedException e) {
                            response = null;
                        }
                    } else {
                        response = null;
                    }
                    final byte[] data;
                    // Both the base64 text and the decoded bytes must be longer than 16; a payload
                    // of 16 characters or fewer counts as no icon and goes to the fallback.
                    if ((response != null)
                            && (response.getBase64ImageString() != null)
                            && (response.getBase64ImageString().length() > 16)
                            && ((data = Base64.decode(
                                    response.getBase64ImageString(), 0)) != null)
                            && (data.length > 16)) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length - 0);
                    }
                }
            }
            CachedBitmap result = null;
            // With caching on, a failed load falls through to storeFallbackIcon. With caching off, it
            // returns null and records nothing.
            if (bitmap == null) {
                if (! cacheEnabled) {
                    return null;
                }
            } else {
                // Cancellation is checked only once a bitmap exists; a cancelled task then returns
                // null and caches nothing.
                if (isCancelled()) {
                    return null;
                }
                result = new CachedBitmap(bitmap, 0);
                if (! cacheEnabled) {
                    return result;
                }
                // A decoded bitmap with a key returns here and skips storeFallbackIcon. It is not cached
                // if the ImageCache is gone.
                if (result.bitmap != null && imageKey != null) {
                    if (cacheRef != null) {
                        final ImageCache currentCache = cacheRef.get();
                        if (currentCache == null) {
                            return result;
                        }
                        // Adding may evict the least recently used entries until the total weight
                        // fits memoryCacheSize.
                        currentCache.bitmapCache.put(imageKey, result);
                    }
                    return result;
                }
            }
            // Remember the fallback icon for an image that was not cached.
            storeFallbackIcon(iconResId, imageKey);
            return result;
        }

        @Override
        public final void onCancelled(CachedBitmap cachedBitmap) {
            // AsyncTask calls this instead of onPostExecute after a cancel, so the loadingTasks
            // entry is dropped either way, but a cancelled task never notifies the listener.
            removeLoadingTask(imageKey);
            super.onCancelled(cachedBitmap);
        }

        @Override
        public final void onPostExecute(final CachedBitmap cachedBitmap) {
            /* Inform the listener (if any) that loading the image for the
             * key has finished. */
            if (listenerRef != null) {
                final ImageLoadListener listener = listenerRef.get();
                if (listener != null) {
                    if (cachedBitmap != null && cachedBitmap.bitmap != null) ;
                    listener.onImageLoaded(imageKey);
                }
            }
            // Removal follows the listener call, so inside onImageLoaded any loadingTasks entry
            // for the key is still present.
            removeLoadingTask(imageKey);
        }
    }
}
