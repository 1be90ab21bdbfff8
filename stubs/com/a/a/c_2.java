// Stand-in for the image loader's GenericRequestBuilder (obfuscated com.a.a.c_2, from a Glide 3.x
// build); no registry serves that build. Holds a load's settings and starts it into a target.
package com.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.d.ModelLoader;
import com.a.a.d.ResourceDecoder;
import com.a.a.h.Request;
import com.a.a.h.b.ImageViewTarget;
import com.a.a.h.b.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Future;

/**
 * Settings of a load of model A: the loader fetches data T, the decoder makes resource Z. This
 * stand-in does no transcoding, so R (what the target gets) is always Z.
 *
 * <p>A load runs on a loader thread and reports on the main thread, except local loads (resource
 * ids), which run at once on the calling thread. Data is kept in the disk cache when the disk cache
 * strategy caches source and an encoder and a cache decoder are set; decoded resources are kept in
 * the memory cache unless it is skipped.
 */
public class c_2<A, T, Z, R> {

    /** States of a load. */
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int COMPLETE = 3;
    private static final int FAILED = 4;
    private static final int CLEARED = 5;

    private final h_2 requestManager;
    private final A model;
    private final ModelLoader<A, T> loader;
    private ResourceDecoder<T, Z> decoder;
    private ResourceDecoder<File, Z> cacheDecoder;
    private com.a.a.d.b_2<T> sourceEncoder;
    private com.a.a.d.g<Z>[] transformations;
    private com.a.a.d.b.b_2 diskCacheStrategy = com.a.a.d.b.b_2.SOURCE;
    private boolean skipMemoryCache;
    private int width;
    private int height;
    private com.a.a.d.c_2 signature;
    private int placeholderId;
    private boolean local;

    c_2(h_2 requestManager, A model, ModelLoader<A, T> loader) {
        this.requestManager = requestManager;
        this.model = model;
        this.loader = loader;
    }

    /** sourceEncoder: how fetched data is written to the disk cache. */
    public c_2<A, T, Z, R> b(com.a.a.d.b_2<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
        return this;
    }

    /** decoder: how fetched data becomes the resource. */
    public c_2<A, T, Z, R> b(ResourceDecoder<T, Z> decoder) {
        this.decoder = decoder;
        return this;
    }

    /** skipMemoryCache */
    public c_2<A, T, Z, R> b(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    /** diskCacheStrategy, as the frame loader names it. */
    public c_2<A, T, Z, R> b(com.a.a.d.b.b_2 strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    /** diskCacheStrategy, as the app names it. */
    public c_2<A, T, Z, R> a(com.a.a.d.b.b_2 strategy) {
        return b(strategy);
    }

    /** override: the size handed to loader and decoder (0 = original). */
    public c_2<A, T, Z, R> b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** signature: part of the cache keys besides the model. */
    public c_2<A, T, Z, R> b(com.a.a.d.c_2 signature) {
        this.signature = signature;
        return this;
    }

    /** transform: applied in order to each decoded resource. */
    public c_2<A, T, Z, R> b(com.a.a.d.g<Z>[] transformations) {
        this.transformations = transformations.clone();
        return this;
    }

    /** placeholder: shown while loading, and kept when the load fails. */
    public c_2<A, T, Z, R> a(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    c_2<A, T, Z, R> cacheDecoder(ResourceDecoder<File, Z> cacheDecoder) {
        this.cacheDecoder = cacheDecoder;
        return this;
    }

    c_2<A, T, Z, R> local(boolean local) {
        this.local = local;
        return this;
    }

    /** into(ImageView) */
    public Target<R> a(ImageView view) {
        return a(new ImageViewTarget<R>(view));
    }

    /**
     * into(Target): clears the target's previous load and starts this one (queued while the
     * request manager is paused). Call on the main thread.
     */
    public <Y extends Target<R>> Y a(Y target) {
        Request previous = target.getRequest();
        if (previous != null) {
            previous.clear();
        }
        Load<A, T, Z, R> load = new Load<>(this, target);
        target.setRequest(load);
        requestManager.track(load);
        return target;
    }

    /**
     * One load, with the builder's settings as they were when it started.
     */
    private static final class Load<A, T, Z, R> implements Request {

        private final h_2 requestManager;
        private final Context context;
        private final A model;
        private final ModelLoader<A, T> loader;
        private final ResourceDecoder<T, Z> decoder;
        private final ResourceDecoder<File, Z> cacheDecoder;
        private final com.a.a.d.b_2<T> sourceEncoder;
        private final com.a.a.d.g<Z>[] transformations;
        private final com.a.a.d.b.b_2 diskCacheStrategy;
        private final boolean skipMemoryCache;
        private final int width;
        private final int height;
        private final com.a.a.d.c_2 signature;
        private final int placeholderId;
        private final boolean local;
        private final Target<R> target;

        private int status = PENDING;
        /** Counts starts and stops, so that a result of an earlier start is dropped. */
        private int generation;
        private Future<?> running;
        private Z resource;
        private boolean resourceCached;

        Load(c_2<A, T, Z, R> builder, Target<R> target) {
            requestManager = builder.requestManager;
            context = requestManager.getContext();
            model = builder.model;
            loader = builder.loader;
            decoder = builder.decoder;
            cacheDecoder = builder.cacheDecoder;
            sourceEncoder = builder.sourceEncoder;
            transformations = builder.transformations;
            diskCacheStrategy = builder.diskCacheStrategy;
            skipMemoryCache = builder.skipMemoryCache;
            width = builder.width;
            height = builder.height;
            signature = builder.signature;
            placeholderId = builder.placeholderId;
            local = builder.local;
            this.target = target;
        }

        @Override
        public void begin() {
            if (status == RUNNING || status == COMPLETE || status == CLEARED) {
                return;
            }
            status = RUNNING;
            final int started = ++generation;
            target.onLoadStarted(placeholder());
            final e_2 glide = e_2.get();
            final Object memoryKey = Arrays.asList(model, signature, width, height,
                    transformations == null ? null : Arrays.asList(transformations),
                    decoder == null ? null : decoder.getClass());
            if (!skipMemoryCache) {
                Object kept = glide.getCached(memoryKey);
                if (kept instanceof Drawable && ((Drawable) kept).getConstantState() != null) {
                    // Each target gets its own drawable over the shared bitmap.
                    kept = ((Drawable) kept).getConstantState().newDrawable(context.getResources());
                }
                @SuppressWarnings("unchecked")
                Z cached = (Z) kept;
                if (cached != null) {
                    onLoaded(started, cached, true, null);
                    return;
                }
            }
            if (local) {
                try {
                    onLoaded(started, load(), false, memoryKey);
                } catch (Exception e) {
                    onFailed(started, e);
                }
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            running = glide.loaderExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Z loaded = load();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(started, loaded, false, memoryKey);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onFailed(started, e);
                            }
                        });
                    }
                }
            });
        }

        /** Fetches and decodes; on a loader thread unless local. */
        private Z load() throws Exception {
            if (decoder == null) {
                throw new IOException("No decoder for " + model);
            }
            boolean diskCache = diskCacheStrategy.cacheSource() && sourceEncoder != null
                    && cacheDecoder != null;
            File cacheFile = diskCache ? cacheFile() : null;
            Z decoded = null;
            if (cacheFile != null && cacheFile.isFile()) {
                try {
                    decoded = cacheDecoder.decode(cacheFile, width, height);
                } catch (IOException e) {
                    // A damaged entry is dropped and the data fetched again.
                    cacheFile.delete();
                }
            }
            if (decoded == null) {
                T data = loader.load(model, width, height);
                if (cacheFile != null) {
                    writeCache(cacheFile, data);
                }
                decoded = decoder.decode(data, width, height);
            }
            if (decoded == null) {
                throw new IOException("Could not decode " + model);
            }
            if (transformations != null) {
                for (com.a.a.d.g<Z> transformation : transformations) {
                    decoded = transformation.a(decoded, width, height);
                }
            }
            return decoded;
        }

        private File cacheFile() throws Exception {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(String.valueOf(model).getBytes(StandardCharsets.UTF_8));
            if (signature != null) {
                signature.a(digest);
            }
            StringBuilder name = new StringBuilder();
            for (byte b : digest.digest()) {
                name.append(String.format("%02x", b & 0xFF));
            }
            return new File(new File(context.getCacheDir(), "image_manager_disk_cache"), name.toString());
        }

        private void writeCache(File cacheFile, T data) throws IOException {
            File dir = cacheFile.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            File temp = new File(dir, cacheFile.getName() + ".tmp");
            boolean written;
            try (OutputStream os = new FileOutputStream(temp)) {
                written = sourceEncoder.a(data, os);
            }
            if (!written || !temp.renameTo(cacheFile)) {
                temp.delete();
            }
        }

        /** On the main thread. */
        private void onLoaded(int started, Z loaded, boolean fromCache, Object memoryKey) {
            if (started != generation || status != RUNNING) {
                // Paused or cleared meanwhile: nobody shows this resource.
                if (!fromCache) {
                    decoder.release(loaded);
                }
                return;
            }
            running = null;
            status = COMPLETE;
            resource = loaded;
            resourceCached = fromCache;
            if (!fromCache && !skipMemoryCache) {
                e_2.get().putCached(memoryKey, loaded);
                resourceCached = true;
            }
            @SuppressWarnings("unchecked")
            R shown = (R) loaded;
            target.a(shown, null);
        }

        /** On the main thread. */
        private void onFailed(int started, Exception e) {
            if (started != generation || status != RUNNING) {
                return;
            }
            running = null;
            status = FAILED;
            target.onLoadFailed(e, placeholder());
        }

        private Drawable placeholder() {
            return placeholderId != 0 ? context.getDrawable(placeholderId) : null;
        }

        private void stop() {
            generation++;
            if (running != null) {
                running.cancel(true);
                running = null;
            }
        }

        @Override
        public void pause() {
            if (status == RUNNING) {
                stop();
                status = PAUSED;
            }
        }

        @Override
        public void clear() {
            if (status == CLEARED) {
                return;
            }
            stop();
            status = CLEARED;
            if (resource != null && !resourceCached) {
                decoder.release(resource);
            }
            resource = null;
            requestManager.untrack(this);
        }

        @Override
        public boolean isRunning() {
            return status == RUNNING;
        }

        @Override
        public boolean isComplete() {
            return status == COMPLETE;
        }
    }
}
