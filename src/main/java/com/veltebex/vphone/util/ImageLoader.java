/*
 * Fetches a URL over HTTP, decodes the body into a Bitmap and ends by calling one of the
 * BitmapCallback's two methods. A non-2xx status, a body that does not decode, and any I/O or
 * runtime failure all lead to onError with a short text. The connection is disconnected in the
 * finally block, before the callback runs.
 */
package com.veltebex.vphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes a snapshot image. load runs on the calling thread (not the main one); the callback is
 * called there too.
 */
public class ImageLoader {

    private static final int TIMEOUT = 10000;

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);

        void onError(String result);
    }

    public static void load(String url, BitmapCallback callback) {
        Bitmap bitmap = null;
        String error;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200 to 299 pass; a 404 gives 4
            // and is reported as "HTTP 404".
            if (code / 100 != 2) {
                error = "HTTP " + code;
            } else {
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream even when decodeStream throws.
                    in.close();
                }
                // BitmapFactory returns null rather than throwing when the bytes are not an image.
                error = bitmap == null ? "not an image: " + url : null;
            }
        } catch (IOException | RuntimeException e) {
            // A non-HTTP URL makes the cast throw ClassCastException, and a malformed one throws
            // an IOException; both are caught here as text.
            error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The bitmap wins over the error: if decoding succeeded but in.close() then threw, error
        // holds that exception's text, yet onBitmap is still called.
        if (bitmap != null) {
            callback.onBitmap(bitmap);
        } else {
            callback.onError(error);
        }
    }
}
