/*
 * Builds a decoding worker thread that hosts a CaptureHandler on its own Looper. The constructor
 * collects decode hints: the accepted formats, an optional character set and the result-point
 * callback. run() prepares the Looper, creates the handler with those hints, releases the latch
 * and then loops. Other threads get the handler through awaitHandler(), which blocks until run()
 * has created it. This means start() must be called before awaitHandler(), or the caller waits
 * forever.
 */
package com.veltebex.topkeeper.decoding;

import android.os.Handler;
import android.os.Looper;

import com.veltebex.topkeeper.activity.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    private final MipcaActivityCapture captureActivity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    /**
     * One-shot gate that run() opens once the handler field is set.
     */
    private final CountDownLatch readyLatch;

    DecodeThread(MipcaActivityCapture captureActivity,
                 Vector<BarcodeFormat> allFormats,
                 String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.captureActivity = captureActivity;
        readyLatch = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty format list falls back to all 1D, QR and Data Matrix formats. A
        // non-empty vector from the caller is stored as given.
        if (allFormats == null || allFormats.isEmpty()) {
            allFormats = new Vector<BarcodeFormat>();
            allFormats.addAll(DecodeFormats.ONE_D_FORMATS);
            allFormats.addAll(DecodeFormats.QR_FORMATS);
            allFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable rejects null values, so a null resultPointCallback throws NullPointerException
        // here.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

    }

    /**
     * Blocks until run() has counted the latch down. If the wait is interrupted first, the
     * returned handler may still be null.
     */
    Handler awaitHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException ie) {
            // interrupted: return the handler as it is
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();

        handler = new CaptureHandler(captureActivity, hints);

        // Counting down only after the handler is assigned means a released awaitHandler() sees a
        // non-null handler. The latch also makes that write visible to the waiting thread.
        readyLatch.countDown();
        // Blocks this thread and processes the handler's messages until its Looper quits.
        Looper.loop();
    }

}
