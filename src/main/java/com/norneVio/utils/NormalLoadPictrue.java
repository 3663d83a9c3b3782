/*
 * Downloads pictures on one background thread shared by all instances and answers on the main
 * thread. getPicture queues the work on LOADER, download fetches and decodes the bitmap, and the
 * result is posted to mHandler. There the listener gets onLoaded for a bitmap or onFail for null.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a picture off the main thread and answers on the main thread. All downloads share one
 * background thread, so they finish in the order they were asked for.
 */
public class NormalLoadPictrue {
    private static final String TAG = "NormalLoadPictrue";
    /**
     * Static, so every instance queues on this one thread; downloads never overlap and complete in
     * request order.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler mHandler;

    public NormalLoadPictrue() {
        // Bound to the main looper, so listener calls can touch views.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public NormalLoadPictrue(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * A null, empty or unreadable url answers onFail.
     */
    public void getPicture(final String url, final PicLoadListener listener) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the LOADER thread, so a slow network stalls every later download too.
                final Bitmap bitmap = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onLoaded(bitmap);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            InputStream is = new URL(url).openStream();
            try {
                // decodeStream returns null for data that is not an image, and that null becomes
                // onFail.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            return null;
        }
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
