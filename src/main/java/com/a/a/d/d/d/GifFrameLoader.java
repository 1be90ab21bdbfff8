package com.a.a.d.d.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.a.a.c_2;
import com.a.a.d.b_2;
import com.a.a.d.d.a_2;
import com.a.a.e_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Plays a GIF by requesting one decoded frame at a time and delivering each at its own display
 * time. The next frame is requested only after the previous one was delivered.
 */
class GifFrameLoader {

    private boolean cancelled;
    private DelayTarget currentFrame;
    private final FrameCallback callback;
    private final com.a.a.b.a gifDecoder;
    private final Handler handler;

    // 标识状态
    private boolean running = false;
    private boolean isLoadPending = false;

    private c_2<com.a.a.b.a, com.a.a.b.a, Bitmap, Bitmap> requestBuilder;

    public GifFrameLoader(Context context, FrameCallback callback, com.a.a.b.a gifDecoder,
                          int width, int height) {
        // Passing a null handler makes the other constructor create one on the main looper.
        this(callback, gifDecoder, null,
                createRequestBuilder(context, gifDecoder, width, height, e_2.a(context).a()));
    }

    /**
     * @param callback     当前frame加载完毕的回调
     * @param gifDecoder   gif解码器
     * @param handler      主线程handler用户图片加载完成或无效消息的分发
     * @param requestBuilder 请求各帧的request
     */
    GifFrameLoader(FrameCallback callback, com.a.a.b.a gifDecoder, Handler handler,
                   c_2<com.a.a.b.a, com.a.a.b.a, Bitmap, Bitmap> requestBuilder) {
        // With no handler given, frame delivery and clearing run on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        }
        this.callback = callback;
        this.gifDecoder = gifDecoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    private static c_2<com.a.a.b.a, com.a.a.b.a, Bitmap, Bitmap> createRequestBuilder(
            Context context, com.a.a.b.a gifDecoder, int width, int height, com.a.a.d.b.a.c bitmapPool) {
        h frameDecoder = new h(bitmapPool);
        g modelLoader = new g();
        b_2 sourceOption = a_2.b();

        return e_2.b(context).a(modelLoader, com.a.a.b.a.class)
                .a(gifDecoder).a(Bitmap.class)
                .b(sourceOption).b(frameDecoder)
                .b(true).b(com.a.a.d.b.b_2.NONE)
                .b(width, height);
    }

    /**
     * Does nothing while stopped or while a request is pending, so at most one frame request is in
     * flight.
     */
    private void loadNextFrame() {
        if (!running || isLoadPending) {
            return;
        }
        isLoadPending = true;

        // 获取下一帧的播放延时
        gifDecoder.a();
        // The decoder value is added to uptimeMillis as a delay in milliseconds. At uptime 5000
        // with 100, the frame is due at 5100. Decoding overlaps this wait rather than adding to
        // it.
        long targetTime = SystemClock.uptimeMillis() + gifDecoder.b();
        DelayTarget target = new DelayTarget(handler, gifDecoder.d(), targetTime);
        // Each request gets a fresh random key, so no two frame requests share a key.
        requestBuilder.b(new UuidKey()).a(target);
    }

    /**
     * 外部控制gif的开始播放
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        cancelled = false;

        loadNextFrame();
    }

    /**
     * 某帧解析完毕，进行缓存和分发
     */
    void onFrameReady(DelayTarget next) {
        // After clear(), a frame that still arrives is sent for clearing instead of being shown.
        if (cancelled) {
            // 取消时，发送消息，在主线程进行状态的处理
            handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, next).sendToTarget();
        } else {
            // The previous frame is cleared only after currentFrame points to the new one. The
            // clearing is queued on the handler rather than done here.
            DelayTarget previous = currentFrame;
            currentFrame = next;

            // 通知回调当前帧的序号
            callback.onFrameReady(next.index);

            if (previous != null) {
                handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, previous).sendToTarget();
            }

            // Must be reset before loadNextFrame, which otherwise returns at once and stops
            // playback.
            isLoadPending = false;
            loadNextFrame();
        }
    }

    /**
     * Only frames requested after this call use the new transformation.
     */
    public void setFrameTransformation(com.a.a.d.g<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        requestBuilder = requestBuilder.b(new com.a.a.d.g[]{frameTransformation});
    }

    /**
     * 外部控制gif的终止播放
     */
    public void stop() {
        // Stops further requests only. A frame already requested is still delivered and shown.
        running = false;
    }

    /**
     * 用于清除状态
     */
    public void clear() {
        stop();

        if (currentFrame != null) {
            e_2.a(currentFrame);
            currentFrame = null;
        }

        // Makes a frame still in flight be cleared on arrival. start() resets it.
        cancelled = true;
    }

    /**
     * Null before the first frame and after clear().
     */
    public Bitmap getFrameBitmap() {
        return currentFrame != null ? currentFrame.getResource() : null;
    }

    /**
     * 唯一标识Id
     */
    static class UuidKey implements com.a.a.d.c_2 {

        /**
         * Equality and hash code depend only on this UUID.
         */
        private final UUID uuid;

        public UuidKey() {
            this(UUID.randomUUID());
        }

        UuidKey(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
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
    static class DelayTarget extends com.a.a.h.b.g<Bitmap> {

        private final Handler handler;
        private final int index;
        private final long targetTime;
        private Bitmap resource;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return resource;
        }

        /**
         * A targetTime already past means delivery as soon as the handler's queue allows.
         */
        @Override
        public void a(Bitmap resource, com.a.a.h.a.c<? super Bitmap> animation) {
            this.resource = resource;
            // 在targetTime发送消息，在主线程进行分发处理
            Message message = handler.obtainMessage(FrameHandlerCallback.MSG_RECEIVE, this);
            handler.sendMessageAtTime(message, targetTime);
        }
    }

    public interface FrameCallback {
        void onFrameReady(int frameIndex);
    }


    private class FrameHandlerCallback implements Handler.Callback {

        public static final int MSG_RECEIVE = 1;
        public static final int MSG_CLEAR = 2;

        @Override
        public boolean handleMessage(Message message) {
            // Only MSG_RECEIVE is reported as handled. MSG_CLEAR clears the target and returns
            // false.
            if (message.what == MSG_RECEIVE) {
                DelayTarget target = (DelayTarget) message.obj;
                onFrameReady(target);
                return true;
            } else if (message.what == MSG_CLEAR) {
                e_2.a((DelayTarget) message.obj);
            }
            return false;
        }
    }

}
