package com.veltebex.topkeeper.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.veltebex.topkeeper.activity.MipcaActivityCapture;
import com.veltebex.topkeeper.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The scanner's two handlers under one name, told apart by their constructor:
 * <ul>
 * <li>the controller (MipcaActivityCapture, main thread): starts the DecodeThread and the preview,
 * asks the camera for a frame for the decode handler, re-arms the auto-focus, and hands a decoded
 * result to the activity;</li>
 * <li>the decode handler (DecodeThread's looper): decodes each frame with zxing's
 * MultiFormatReader and tells the controller whether it succeeded.</li>
 * </ul>
 */
public final class CaptureHandler extends Handler {

    static final int DECODE = 1;
    static final int QUIT = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int AUTO_FOCUS = 5;
    static final int RESTART_PREVIEW = 6;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaActivityCapture activity;
    /** Controller role only. */
    private DecodeThread decodeThread;
    private State state;
    /** Decode role only. */
    private MultiFormatReader multiFormatReader;

    /** The controller: decodes the given formats (null: 1D, QR and Data Matrix) until a result comes. */
    public CaptureHandler(final MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
                          String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                activity.getViewfinder().addPossibleResultPoint(point);
            }
        });
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** The decode handler, created on DecodeThread's looper. */
    CaptureHandler(MipcaActivityCapture activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (multiFormatReader != null) {
            switch (message.what) {
                case DECODE:
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case QUIT:
                    Looper.myLooper().quit();
                    break;
            }
            return;
        }
        switch (message.what) {
            case AUTO_FOCUS:
                // Auto-focus runs again only while frames are being decoded.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame: decode the next one.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.awaitHandler(), DECODE);
                break;
        }
    }

    /** Stops the preview and the decode thread; results still queued are dropped. */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.awaitHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // go on: the thread ends by itself once it reads QUIT
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.awaitHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /** Decode role: reads the viewfinder's part of one NV21 frame. */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        LuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            multiFormatReader.reset();
        }
        // The controller is gone once the screen has paused; the frame is then dropped.
        Handler controller = activity.getHandler();
        if (controller == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(controller, DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(controller, DECODE_FAILED).sendToTarget();
        }
    }
}
