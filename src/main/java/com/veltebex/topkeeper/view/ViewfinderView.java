/*
 * Draws the scanner overlay from the rectangles CameraManager reports, so it draws nothing until
 * the camera is open. Each onDraw paints the mask, the frame border, one step of the laser line
 * and the queued candidate points, then schedules its own redraw. The decode thread adds points
 * through addPossibleResultPoint; the main thread draws and clears them, with the list's lock
 * shared between the two.
 */
package com.veltebex.topkeeper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.veltebex.topkeeper.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the viewfinder rectangle, frames it,
 * moves a laser line through it and marks the points the decoder thinks may belong to a code.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 80L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF1E88E5;
    private static final int LASER_COLOR = 0xFFFF4444;
    private static final int POINT_COLOR = 0xC0FFBB33;
    /**
     * Cap on the points waiting for one draw; once 20 are queued, later ones are dropped until the
     * next draw clears the list.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Filled by the decode thread, drawn and emptied on the main thread. */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * Laser position below the top border, advanced 4 px per draw.
     */
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        Rect preview = manager == null ? null : manager.getFramingRectInPreview();
        // Nothing to frame before the camera is open.
        if (frame == null || preview == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands cover everything but the frame: full width above it, a strip on each side of
        // it, and full width below it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // A 2 px border drawn inside the frame's edges, top, left, right and bottom.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
        canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

        paint.setColor(LASER_COLOR);
        // E.g. a frame 204 px tall gives offsets 0, 4 … 196, then 200 % 200 = 0 starts over;
        // Math.max keeps frames 4 px tall or less from a modulo by zero.
        laserOffset = (laserOffset + 4) % Math.max(1, frame.height() - 4);
        int laserY = frame.top + 2 + laserOffset;
        // Inset 2 px on each side so the line stays inside the border.
        canvas.drawRect(frame.left + 2, laserY, frame.right - 2, laserY + 2, paint);

        // The points are in the cut preview's coordinates; they are scaled to the frame.
        float scaleX = frame.width() / (float) Math.max(1, preview.width());
        // E.g. a frame 400 px wide over a 800 px wide preview gives 0.5, so a point at x = 300 is
        // drawn at frame.left + 150.
        float scaleY = frame.height() / (float) Math.max(1, preview.height());
        paint.setColor(POINT_COLOR);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 4f, paint);
            }
            // Each point is drawn in one frame only, then dropped.
            possibleResultPoints.clear();
        }

        // Only the frame area is invalidated, which keeps the animation going; the early return
        // above ends the loop once the camera's rectangles are gone.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            if (possibleResultPoints.size() < MAX_POINTS) {
                possibleResultPoints.add(point);
            }
        }
    }
}
