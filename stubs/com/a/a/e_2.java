// Stand-in for the image loader's Glide entry class (obfuscated com.a.a.e_2, from a Glide 3.x build);
// no registry serves that build. Holds the loader threads, the memory cache and the bitmap pool.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.a.a.h.Request;
import com.a.a.h.b.Target;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class e_2 {

    private static e_2 glide;

    private final com.a.a.d.b.a.c bitmapPool = new com.a.a.d.b.a.c();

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
     * get(Context): the single instance. It keeps nothing of the context; loads use the context of
     * their request manager.
     */
    public static e_2 a(Context context) {
        return get();
    }

    static synchronized e_2 get() {
        if (glide == null) {
            glide = new e_2();
        }
        return glide;
    }

    /** getBitmapPool */
    public com.a.a.d.b.a.c a() {
        return bitmapPool;
    }

    /**
     * with(Context): an activity's request manager when called on the main thread with a support
     * FragmentActivity (or a wrapper of one), else the application's.
     */
    public static h_2 b(Context context) {
        return com.a.a.e.k.a().get(context);
    }

    /** with(Activity): see b(Context). */
    public static h_2 a(Activity activity) {
        return com.a.a.e.k.a().get(activity);
    }

    /** clear(Target): stops the target's load and releases what it delivered. Main thread. */
    public static void a(Target<?> target) {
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
