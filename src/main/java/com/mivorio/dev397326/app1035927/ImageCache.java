package com.mivorio.dev397326.app1035927;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one memory cache of decoded asset images, keyed by asset path. Images not yet in it
 * are decoded off the main thread by an ImageLoadTask.
 */
public class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;
    /**
     * Two decoding threads; further tasks wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ImageCache() {
        // An eighth of the heap, counted in bytes of bitmap.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counted in bytes to match the byte budget; a 512x512 ARGB_8888 bitmap counts 512
                // * 512 * 4 = 1,048,576.
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * The context is not used; one cache serves the whole process.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** Returns the cached drawable, or null after starting the task that loads it. */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        // Each miss queues its own task, so two misses on one path decode it twice.
        if (drawable == null) {
            executor.execute(task);
        }
        return drawable;
    }

    /**
     * Called from the decoding threads; LruCache synchronizes its own access.
     */
    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
