/*
 * Plays an animated GIF by decoding one frame at a time through Glide and handing each finished
 * frame to a FrameCallback when that frame's display time comes. start sets the loader running and
 * calls loadNextFrame, which advances the GifDecoder and requests the next bitmap into a
 * DelayTarget stamped with its due time. The target posts itself to the handler at that time, and
 * FrameHandlerCallback calls onFrameReady, which swaps in the new frame, posts the old one for
 * clearing and requests the next. The running, isLoadPending and cancelled flags keep at most one
 * frame request in flight, and clear stops the loop and discards frames that arrive afterwards.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

class GifFrameLoader {

    /**
     * Set by clear and reset by start; while true, a frame that arrives is cleared instead of
     * being shown.
     */
    private boolean cancelled;
    /**
     * The frame most recently handed to the callback; getFrameBitmap reads its bitmap,
     * onFrameReady replaces it and clear drops it.
     */
    private DelayTarget currentFrame;
    private final FrameCallback callback;
    private final GifDecoder gifDecoder;
    private final Handler handler;

    // 标识状态
    private boolean running = false;
    /**
     * True from the moment loadNextFrame issues a request until onFrameReady accepts the result,
     * so repeated calls cannot stack requests; running, above, decides whether a new request is
     * issued at all.
     */
    private boolean isLoadPending = false;

    /**
     * Not final because setFrameTransformation replaces it; each frame request uses whichever
     * builder is current when loadNextFrame runs.
     */
    private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;

    public GifFrameLoader(Context context, FrameCallback callback, GifDecoder gifDecoder,
                          int width, int height) {
        // No handler is passed, so the other constructor builds one on the main looper, wired to
        // FrameHandlerCallback.
        this(callback, gifDecoder, null,
                createRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
    }

    /**
     * @param callback     当前frame加载完毕的回调
     * @param gifDecoder   gif解码器
     * @param handler      主线程handler用户图片加载完成或无效消息的分发
     * @param requestBuilder 请求各帧的request
     */
    GifFrameLoader(FrameCallback callback, GifDecoder gifDecoder, Handler handler,
                   GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            // Only this handler routes MSG_RECEIVE and MSG_CLEAR to FrameHandlerCallback; a
            // handler passed in is used as it is.
            handler = new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        }
        this.callback = callback;
        this.gifDecoder = gifDecoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    /**
     * The GifDecoder itself is the model: GifFrameModelLoader and GifFrameResourceDecoder turn it
     * into the decoder's current frame as a Bitmap drawn from the pool, sized to width by height.
     */
    private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> createRequestBuilder(
            Context context, GifDecoder gifDecoder, int width, int height, BitmapPool bitmapPool) {
        GifFrameResourceDecoder frameDecoder = new GifFrameResourceDecoder(bitmapPool);
        GifFrameModelLoader modelLoader = new GifFrameModelLoader();
        // NullEncoder for the source, together with skipMemoryCache and DiskCacheStrategy.NONE,
        // keeps frames out of both caches.
        Encoder sourceOption = NullEncoder.get();

        return Glide.with(context).using(modelLoader, GifDecoder.class)
                .load(gifDecoder).as(Bitmap.class)
                .sourceEncoder(sourceOption).decoder(frameDecoder)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(width, height);
    }

    private void loadNextFrame() {
        // Returns when stopped or while an earlier frame is still on its way.
        if (!running || isLoadPending) {
            return;
        }
        isLoadPending = true;

        // 获取下一帧的播放延时
        gifDecoder.advance();
        // advance must run first, so that the index read below names the frame being requested.
        // The due time is on the uptime clock that Handler.sendMessageAtTime uses: at uptime 10000
        // with a delay of 100, the frame is due at 10100.
        long targetTime = SystemClock.uptimeMillis() + gifDecoder.getNextDelay();
        DelayTarget target = new DelayTarget(handler, gifDecoder.getCurrentFrameIndex(), targetTime);
        // The model is the same decoder every time, so a fresh random UuidKey signature gives each
        // frame request a distinct key.
        requestBuilder.signature(new UuidKey()).into(target);
    }

    /**
     * 外部控制gif的开始播放
     */
    public void start() {
        // A second start while running does nothing, so it cannot issue a second request.
        if (running) {
            return;
        }
        running = true;
        // Undoes an earlier clear, so frames arriving from now on are shown again.
        cancelled = false;

        loadNextFrame();
    }

    /**
     * 某帧解析完毕，进行缓存和分发
     */
    void onFrameReady(DelayTarget next) {
        // Reached from MSG_RECEIVE on the handler's thread once a frame's due time arrives.
        if (cancelled) {
            // 取消时，发送消息，在主线程进行状态的处理
            handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, next).sendToTarget();
        } else {
            DelayTarget previous = currentFrame;
            currentFrame = next;

            // 通知回调当前帧的序号
            callback.onFrameReady(next.index);

            // The old frame is posted for Glide.clear rather than cleared here, so the release
            // runs after this dispatch and the callback have returned. It is null for the first
            // frame.
            if (previous != null) {
                handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, previous).sendToTarget();
            }

            // Dropping the pending flag lets the next request go out. If stop was called in the
            // meantime, loadNextFrame returns at its running check, and a later start resumes from
            // here.
            isLoadPending = false;
            loadNextFrame();
        }
    }

    public void setFrameTransformation(Transformation<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // Only requests issued after this call use the transformation; a frame already in flight
        // keeps the old builder's settings.
        requestBuilder = requestBuilder.transform(new Transformation[]{frameTransformation});
    }

    /**
     * 外部控制gif的终止播放
     */
    public void stop() {
        // Only halts further requests: a frame already requested still arrives, becomes
        // currentFrame and reaches the callback.
        running = false;
    }

    /**
     * 用于清除状态
     */
    public void clear() {
        stop();

        if (currentFrame != null) {
            // Releases the request behind the shown frame; getFrameBitmap returns null afterwards.
            Glide.clear(currentFrame);
            currentFrame = null;
        }

        // A frame still in flight sees this flag in onFrameReady and is cleared rather than shown.
        cancelled = true;
    }

    public Bitmap getFrameBitmap() {
        // Null until the first frame is accepted, and again after clear.
        return currentFrame != null ? currentFrame.getResource() : null;
    }

    /**
     * 唯一标识Id
     */
    static class UuidKey implements Key {

        /**
         * The public constructor gives each instance its own random UUID; equals and hashCode
         * compare only this value.
         */
        private final UUID uuid;

        public UuidKey() {
            this(UUID.randomUUID());
        }

        UuidKey(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * Supplies no disk-cache bytes and throws instead; the frame requests turn the disk cache
         * off with DiskCacheStrategy.NONE.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof UuidKey) {
                UuidKey other = (UuidKey) o;
                return other.uuid.equals(uuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }
    }

    /**
     * 用于分发帧加载完毕后的缓存和消息分发
     */
    static class DelayTarget extends SimpleTarget<Bitmap> {

        private final Handler handler;
        /**
         * The decoder's frame index read right after advance, passed on to
         * FrameCallback.onFrameReady.
         */
        private final int index;
        private final long targetTime;
        /**
         * Set when Glide delivers the bitmap, before the message is posted, so onFrameReady can
         * read it through getResource.
         */
        private Bitmap resource;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return resource;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
            this.resource = resource;
            // 在targetTime发送消息，在主线程进行分发处理
            Message message = handler.obtainMessage(FrameHandlerCallback.MSG_RECEIVE, this);
            // If decoding took longer than the frame delay, the due time has already passed and
            // the message is handled at once: due at 10100 and ready at 10150, it is dispatched
            // immediately.
            handler.sendMessageAtTime(message, targetTime);
        }
    }

    public interface FrameCallback {
        void onFrameReady(int frameIndex);
    }


    /**
     * Handles the two messages this class posts: MSG_RECEIVE passes a due frame to onFrameReady,
     * and MSG_CLEAR releases a frame's request through Glide.clear.
     */
    private class FrameHandlerCallback implements Handler.Callback {

        public static final int MSG_RECEIVE = 1;
        public static final int MSG_CLEAR = 2;

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_RECEIVE) {
                DelayTarget target = (DelayTarget) message.obj;
                onFrameReady(target);
                return true;
            } else if (message.what == MSG_CLEAR) {
                Glide.clear((DelayTarget) message.obj);
            }
            // MSG_CLEAR and any unknown message return false, so the Handler also passes them to
            // its own handleMessage.
            return false;
        }
    }

}
