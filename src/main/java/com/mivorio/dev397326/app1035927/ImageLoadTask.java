package com.mivorio.dev397326.app1035927;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset image off the main thread into the ImageCache, then shows it in the view on
 * the main thread if the view's tag still names that asset; a recycled view that waits for
 * another asset by then is left alone.
 */
public class ImageLoadTask implements Runnable {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    public void run() {
        // Runs on one of the cache's threads, not the main thread.
        Context context = view.getContext();
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset leaves the view as it is and caches nothing.
            return;
        }
        // decodeStream gives null for data it cannot decode; this is handled the same way.
        if (bitmap == null) {
            return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Cached before the post, so a view that asks again in the meantime gets the drawable at
        // once.
        ImageCache.getInstance(context).put(assetPath, drawable);
        // Views may only be changed on the main thread, so the result is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (assetPath.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                    // A null tag marks the view as no longer waiting, so a later result for this
                    // path is ignored.
                    view.setTag(null);
                }
            }
        });
    }
}
