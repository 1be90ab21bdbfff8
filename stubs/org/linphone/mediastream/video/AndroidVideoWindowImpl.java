// Stand-in for linphone's mediastreamer org.linphone.mediastream.video.AndroidVideoWindowImpl (no jar is served; the
// native video display could not run here): ties the far end's video to a render SurfaceView and the camera
// preview to a preview SurfaceView. The stand-in decodes no video: a GLSurfaceView render view gets a renderer
// that clears it to black. The listener hears "ready" for both surfaces at once (the stand-in needs nothing more
// from them) and again whenever a surface is created, and "destroyed" when one goes.
package org.linphone.mediastream.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView renderingSurface;
    private final SurfaceView previewSurface;
    private VideoWindowListener listener;
    private final SurfaceHolder.Callback renderCallback;
    private final SurfaceHolder.Callback previewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener l) {
        this.renderingSurface = renderingSurface;
        this.previewSurface = previewSurface;
        this.listener = l;
        if (renderingSurface instanceof GLSurfaceView) {
            GLSurfaceView gl = (GLSurfaceView) renderingSurface;
            try {
                gl.setEGLContextClientVersion(2);
                gl.setRenderer(new BlackRenderer());
                gl.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            } catch (IllegalStateException alreadySet) {
                // a window made earlier for the same view gave it its renderer
            }
        }
        renderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingSurface);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        previewCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewSurface);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        renderingSurface.getHolder().addCallback(renderCallback);
        previewSurface.getHolder().addCallback(previewCallback);
        listener.onVideoRenderingSurfaceReady(this, renderingSurface);
        listener.onVideoPreviewSurfaceReady(this, previewSurface);
    }

    /** Stops telling the listener about the surfaces. */
    public void release() {
        renderingSurface.getHolder().removeCallback(renderCallback);
        previewSurface.getHolder().removeCallback(previewCallback);
        listener = null;
    }

    private static class BlackRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
