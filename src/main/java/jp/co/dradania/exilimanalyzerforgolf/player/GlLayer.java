package jp.co.dradania.exilimanalyzerforgolf.player;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;

/**
 * Base of the GLSurfaceView renderers: it installs itself as the view's renderer (GLES 2.0) and
 * tells its owner, through {@link GlLayerCallback}, when the Surface to draw into exists.
 */
public abstract class GlLayer implements GLSurfaceView.Renderer {

    public interface GlLayerCallback {
        /** Called once, on the GL thread, when the layer's input Surface exists. */
        void onSurfaceCreated(Surface surface);
    }

    protected final GLSurfaceView mView;
    protected final GlLayerCallback mCallback;

    /**
     * @param translucent keep an alpha channel so that what lies behind the view shows through
     *                    (two stacked players)
     */
    protected GlLayer(GLSurfaceView view, boolean translucent, GlLayerCallback callback) {
        mView = view;
        mCallback = callback;
        view.setEGLContextClientVersion(2);
        if (translucent) {
            view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    protected void requestRender() {
        mView.requestRender();
    }
}
