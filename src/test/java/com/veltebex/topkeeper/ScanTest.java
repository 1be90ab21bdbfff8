/*
 * Tests the QR scanner activity by opening its camera path under Robolectric and feeding preview
 * frames through the camera shadow. It also tests the adapter that lists heard BLE devices.
 * openScanner builds the activity, calls surfaceCreated itself and reads the camera that the
 * static CameraManager opened. frame draws a ZXing QR code into the luminance plane of a grey NV21
 * buffer of the preview size. The controller field keeps the activity, so that the @After method
 * can pause, stop and destroy it.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltebex.topkeeper.activity.MipcaActivityCapture;
import com.veltebex.topkeeper.adapter.ScanListRVAdapter;
import com.veltebex.topkeeper.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Scanning a device's QR code with the camera (MipcaActivityCapture), with the camera shadow delivering frames. */
public class ScanTest extends AppTest {

    private ActivityController<MipcaActivityCapture> controller;

    @After
    public void closeScanner() {
        // The camera manager is static: its camera must be released for the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the scanner as Android does and hands it its preview surface; returns the camera it opened. */
    private Camera openScanner() throws Exception {
        // A phone on silent: no beep. (Robolectric's media player cannot take the raw resource's file descriptor
        // on this JVM.)
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
        MipcaActivityCapture scanner = controller.get();
        // Calling surfaceCreated with the preview view's holder is what opens the camera here, and
        // the preview check below depends on it.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        // The camera is a private field of CameraManager, so reflection reads it from the
        // singleton.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** An NV21 preview frame of the camera's size, grey, with the text's QR code in its middle (null: no code). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // NV21 is a full-size Y plane followed by a half-size interleaved chroma plane: 640×480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is mid grey in Y and neutral in chroma, so a frame without a code holds nothing to
        // decode.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            // The code takes half the shorter side and is centred: 640×480 gives side 240, left
            // 200 and top 120.
            int side = Math.min(w, h) / 2;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only Y bytes are written, 0 (black) for set modules and 255 (white)
                    // elsewhere; the cast makes 255 fit a Java byte as -1.
                    nv21[(top + y) * w + left + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }

    @Test
    public void aScannedCodeIsReturnedAfterFramesWithoutOne() throws Exception {
        Camera camera = openScanner();
        MipcaActivityCapture scanner = controller.get();

        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // A frame without a code makes the scanner ask for the next frame.
        waitFor("the next frame asked for", () -> {
            try {
                // A non-null previewHandler is taken as the sign that a further frame was
                // requested.
                Field handler = CameraManager.class.getDeclaredField("previewHandler");
                handler.setAccessible(true);
                return handler.get(CameraManager.get()) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // A frame without a code must not end the scan.
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(camera, "SN-TEST-1"));
        // A decoded frame finishes the scanner with RESULT_OK and the text under "result", after a
        // 200 ms vibration.
        waitFor("the result", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SN-TEST-1", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertEquals(200L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void backLeavesWithCode7AndPausingReleasesTheCamera() throws Exception {
        Camera camera = openScanner();
        MipcaActivityCapture scanner = controller.get();

        // Back finishes the scanner at once with result code 7.
        click(scanner, R.id.button_back);
        assertTrue(scanner.isFinishing());
        assertEquals(7, shadowOf(scanner).getResultCode());

        // Pausing releases the camera, drops the decode handler and clears the framing rect.
        // controller is then nulled, so the @After method does not pause a second time.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(scanner.getHandler());
        assertNull(CameraManager.get().getFramingRect());
        controller.stop().destroy();
        controller = null;
    }

    @Test
    public void theScanListShowsEachHeardDeviceAndReportsTheTappedOne() {
        // Each map holds one address mapped to its RSSI. The listener writes the tapped address
        // into a one-element array, because a lambda cannot assign a local variable.
        List<Map<String, Integer>> heard = new ArrayList<>();
        heard.add(Collections.singletonMap("C0:FF:EE:00:00:01", -60));
        heard.add(Collections.singletonMap("C0:FF:EE:00:00:02", -75));
        String[] tapped = new String[1];
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new ScanListRVAdapter(app, heard, (view, address) -> tapped[0] = address));

        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        // Row 1 shows the second address, with its RSSI as text.
        assertEquals("C0:FF:EE:00:00:02", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("-75", ((TextView) row.findViewById(R.id.tv_item_add)).getText().toString());
        // A click reports that row's address to the listener.
        row.performClick();
        assertEquals("C0:FF:EE:00:00:02", tapped[0]);
    }
}
