// Stand-in for Glide 3's GenericRequestBuilder: holds a load's settings and starts it into a target.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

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
public class GenericRequestBuilder<A, T, Z, R> {

    /** States of a load. */
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int COMPLETE = 3;
    private static final int FAILED = 4;
    private static final int CLEARED = 5;

    private final RequestManager requestManager;
    private final A model;
    private final ModelLoader<A, T> loader;
    private ResourceDecoder<T, Z> decoder;
    private ResourceDecoder<File, Z> cacheDecoder;
    private Encoder<T> sourceEncoder;
    private Transformation<Z>[] transformations;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.SOURCE;
    private boolean skipMemoryCache;
    private int width;
    private int height;
    private Key signature;
    private int placeholderId;
    private boolean local;

    GenericRequestBuilder(RequestManager requestManager, A model, ModelLoader<A, T> loader) {
        this.requestManager = requestManager;
        this.model = model;
        this.loader = loader;
    }

    /** How fetched data is written to the disk cache. */
    public GenericRequestBuilder<A, T, Z, R> sourceEncoder(Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
        return this;
    }

    /** How fetched data becomes the resource. */
    public GenericRequestBuilder<A, T, Z, R> decoder(ResourceDecoder<T, Z> decoder) {
        this.decoder = decoder;
        return this;
    }

    public GenericRequestBuilder<A, T, Z, R> skipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    public GenericRequestBuilder<A, T, Z, R> diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    /** The size handed to loader and decoder (0 = original). */
    public GenericRequestBuilder<A, T, Z, R> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Part of the cache keys besides the model. */
    public GenericRequestBuilder<A, T, Z, R> signature(Key signature) {
        this.signature = signature;
        return this;
    }

    /** Applied in order to each decoded resource. */
    public GenericRequestBuilder<A, T, Z, R> transform(Transformation<Z>[] transformations) {
        this.transformations = transformations.clone();
        return this;
    }

    /** Shown while loading, and kept when the load fails. */
    public GenericRequestBuilder<A, T, Z, R> placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    GenericRequestBuilder<A, T, Z, R> cacheDecoder(ResourceDecoder<File, Z> cacheDecoder) {
        this.cacheDecoder = cacheDecoder;
        return this;
    }

    GenericRequestBuilder<A, T, Z, R> local(boolean local) {
        this.local = local;
        return this;
    }

    public Target<R> into(ImageView view) {
        return into(new ImageViewTarget<R>(view));
    }

    /**
     * Clears the target's previous load and starts this one (queued while the
     * request manager is paused). Call on the main thread.
     */
    public <Y extends Target<R>> Y into(Y target) {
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

        private final RequestManager requestManager;
        private final Context context;
        private final A model;
        private final ModelLoader<A, T> loader;
        private final ResourceDecoder<T, Z> decoder;
        private final ResourceDecoder<File, Z> cacheDecoder;
        private final Encoder<T> sourceEncoder;
        private final Transformation<Z>[] transformations;
        private final DiskCacheStrategy diskCacheStrategy;
        private final boolean skipMemoryCache;
        private final int width;
        private final int height;
        private final Key signature;
        private final int placeholderId;
        private final boolean local;
        private final Target<R> target;

        private int status = PENDING;
        /** Counts starts and stops, so that a result of an earlier start is dropped. */
        private int generation;
        private Future<?> running;
        private Z resource;
        private boolean resourceCached;

        Load(GenericRequestBuilder<A, T, Z, R> builder, Target<R> target) {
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
            final Glide glide = Glide.get();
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
                for (Transformation<Z> transformation : transformations) {
                    decoded = transformation.transform(decoded, width, height);
                }
            }
            return decoded;
        }

        private File cacheFile() throws Exception {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(String.valueOf(model).getBytes(StandardCharsets.UTF_8));
            if (signature != null) {
                signature.updateDiskCacheKey(digest);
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
                written = sourceEncoder.encode(data, os);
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
                Glide.get().putCached(memoryKey, loaded);
                resourceCached = true;
            }
            @SuppressWarnings("unchecked")
            R shown = (R) loaded;
            target.onResourceReady(shown, null);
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
