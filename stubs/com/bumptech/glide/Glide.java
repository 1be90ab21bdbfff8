// Stand-in for Glide 3's Glide entry class: holds the loader threads, the memory cache and the bitmap pool.
// The real glide 3.7.0 jar is not used: the app keeps its own RequestManagerFragment (a support Fragment) and
// GifFrameLoader in these packages, which would clash with the jar's classes of the same names.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Glide {

    private static Glide glide;

    private final BitmapPool bitmapPool = new BitmapPool();

    private final ExecutorService loaderExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Decoded resources by load key, sized in bytes, up to an eighth of the heap. */
    private final LruCache<Object, Object> memoryCache =
            new LruCache<Object, Object>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(Object key, Object value) {
                    if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                        return ((BitmapDrawable) value).getBitmap().getByteCount();
                    }
                    if (value instanceof Bitmap) {
                        return ((Bitmap) value).getByteCount();
                    }
                    return 1;
                }
            };

    /**
     * The single instance. It keeps nothing of the context; loads use the context of
     * their request manager.
     */
    public static Glide get(Context context) {
        return get();
    }

    static synchronized Glide get() {
        if (glide == null) {
            glide = new Glide();
        }
        return glide;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    /**
     * An activity's request manager when called on the main thread with a support
     * FragmentActivity (or a wrapper of one), else the application's.
     */
    public static RequestManager with(Context context) {
        return RequestManagerRetriever.get().get(context);
    }

    /** See with(Context). */
    public static RequestManager with(Activity activity) {
        return RequestManagerRetriever.get().get(activity);
    }

    /** Stops the target's load and releases what it delivered. Main thread. */
    public static void clear(Target<?> target) {
        Request request = target.getRequest();
        if (request != null) {
            request.clear();
            target.setRequest(null);
        }
    }

    ExecutorService loaderExecutor() {
        return loaderExecutor;
    }

    Object getCached(Object key) {
        return memoryCache.get(key);
    }

    void putCached(Object key, Object resource) {
        memoryCache.put(key, resource);
    }

    void clearMemory() {
        memoryCache.evictAll();
    }
}
