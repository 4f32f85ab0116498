/*
 * Stand-in for xUtils 2's BitmapUtils: display() shows the loading image (if one is configured,
 * otherwise clears the view), loads the picture on the shared background pool from an http(s) URL
 * or a local file path, downsampled to about the view's size (the screen's before layout), and sets
 * it on the main thread. If the same view is given another picture meanwhile, the older result is
 * dropped. A picture that cannot be loaded leaves the view as it is. Loaded pictures are kept in
 * memory by URI and requested size, and a known one is set at once.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    /** The latest request of each view; touched on the main thread only. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    /** The pictures loaded so far, by URI and requested size, up to an eighth of the heap. */
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private final Context context;
    private int loadingImageResId;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImageResId = resId;
    }

    public void display(final ImageView view, final String uri) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int reqWidth = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        final int reqHeight = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        final String key = uri + "@" + reqWidth + "x" + reqHeight;
        Bitmap known = MEMORY.get(key);
        if (known != null) {
            LATEST.remove(view);
            view.setImageBitmap(known);
            return;
        }
        final Object request = new Object();
        LATEST.put(view, request);
        if (loadingImageResId != 0) {
            view.setImageResource(loadingImageResId);
        } else {
            view.setImageDrawable(null);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Workers.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, reqWidth, reqHeight);
                if (bitmap != null) {
                    MEMORY.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LATEST.get(view) != request) {
                            return;
                        }
                        LATEST.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri, int reqWidth, int reqHeight) {
        if (uri == null) {
            return null;
        }
        try {
            byte[] data;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = Workers.open(uri);
                try {
                    if (conn.getResponseCode() >= 300) {
                        return null;
                    }
                    data = Workers.readAll(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            } else {
                data = Workers.readAll(new FileInputStream(new File(uri)));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
