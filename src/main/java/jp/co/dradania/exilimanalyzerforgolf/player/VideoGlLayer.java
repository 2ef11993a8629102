package jp.co.dradania.exilimanalyzerforgolf.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of one video: owns the external (OES) texture and the SurfaceTexture behind the Surface
 * that the decoder draws into, and draws that texture aspect-fit and centred in the view, with
 * rotation, mirror, zoom, pan and alpha.
 */
public class VideoGlLayer extends GlLayer implements SurfaceTexture.OnFrameAvailableListener {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
            + "uniform mat4 uTex;\n"
            + "attribute vec4 aPos;\n"
            + "attribute vec4 aUv;\n"
            + "varying vec2 vUv;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * aPos;\n"
            + "  vUv = (uTex * aUv).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTex;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vUv;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(sTex, vUv);\n"
            + "  gl_FragColor = vec4(c.rgb * uAlpha, uAlpha);\n"
            + "}\n";

    /** x, y, u, v of a quad covering -1..1 */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private static final float MIN_ZOOM = 1.0f;

    private final boolean mUseSurface;
    private final boolean mWhiteBg;

    private final FloatBuffer mQuad;
    private final float[] mTexMatrix = new float[16];
    private final float[] mMvp = new float[16];

    private int mProgram;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private boolean mFrameAvailable;

    private int mViewWidth;
    private int mViewHeight;

    // set from the UI thread, read on the GL thread
    private volatile int mImageWidth;
    private volatile int mImageHeight;
    private volatile float mRotateAngle; // radians
    private volatile int mReversalType;
    private volatile float mZoomLevel = MIN_ZOOM;
    private volatile float mTranslateX;
    private volatile float mTranslateY;
    private volatile float mTextureAlpha = 1.0f;

    /**
     * @param useSurface the decoder draws into the Surface handed to the callback
     * @param whiteBg    clear to white, else to transparent
     * @param angle      rotation in degrees (0, 90, 180, 270)
     * @param reversal   0 normal, 1 mirrored horizontally
     */
    public VideoGlLayer(GLSurfaceView view, boolean useSurface, boolean whiteBg, int angle,
                        int reversal, GlLayerCallback callback) {
        super(view, !whiteBg, callback);
        mUseSurface = useSurface;
        mWhiteBg = whiteBg;
        mRotateAngle = (float) Math.toRadians(angle);
        mReversalType = reversal;
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        Matrix.setIdentityM(mTexMatrix, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = createProgram();
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTextureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The Surface, and with it the decoder, is made once, so that a new GL context cannot make
        // the owner open its file again (the layer keeps its context while paused).
        if (mSurface == null) {
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTexture);
            if (mUseSurface && mCallback != null) {
                mCallback.onSurfaceCreated(mSurface);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (mFrameAvailable) {
                mFrameAvailable = false;
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
            }
        }
        if (mWhiteBg) {
            GLES20.glClearColor(1f, 1f, 1f, 1f);
        } else {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mImageWidth <= 0 || mImageHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }

        updateMvp();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMvp"), 1, false, mMvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, mTexMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), mTextureAlpha);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTex"), 0);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int uv = GLES20.glGetAttribLocation(mProgram, "aUv");
        mQuad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(pos);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(uv);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(uv);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            mFrameAvailable = true;
        }
        requestRender();
    }

    /**
     * Model-view-projection into NDC: the picture (the displayed size set by
     * {@link #changeImageSize}) is turned counterclockwise by the angle, mirrored, fitted into
     * the view, centred, zoomed and panned, as the drawn lines turn and mirror. Rotating by 90 or
     * 270 degrees fits the picture's swapped aspect.
     */
    private void updateMvp() {
        float angle = (float) Math.toDegrees(mRotateAngle);
        boolean quarter = Math.abs(Math.round(angle / 90f)) % 2 == 1;
        float boundW = quarter ? mImageHeight : mImageWidth;
        float boundH = quarter ? mImageWidth : mImageHeight;
        float fit = Math.min(mViewWidth / boundW, mViewHeight / boundH);
        float[] m = mMvp;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, mTranslateX, mTranslateY, 0f);
        Matrix.scaleM(m, 0, 2f / mViewWidth, 2f / mViewHeight, 1f);
        Matrix.scaleM(m, 0, mZoomLevel * fit, mZoomLevel * fit, 1f);
        Matrix.scaleM(m, 0, mReversalType == 1 ? -1f : 1f, 1f, 1f);
        Matrix.rotateM(m, 0, angle, 0f, 0f, 1f);
        Matrix.scaleM(m, 0, mImageWidth / 2f, mImageHeight / 2f, 1f);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    /** The displayed size of the video, for the aspect fit. */
    public void changeImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        requestRender();
    }

    /** 0 normal, 1 mirrored horizontally. */
    public void setReversalType(int reversalType) {
        mReversalType = reversalType;
        requestRender();
    }

    public int getReversalType() {
        return mReversalType;
    }

    /** Adds {@code diffZoomLevel} to the zoom, which stays at least 1. */
    public void setZoomLevel(float diffZoomLevel) {
        mZoomLevel = Math.max(MIN_ZOOM, mZoomLevel + diffZoomLevel);
        requestRender();
    }

    /** Adds a pan, in NDC units. */
    public void setTranslate(float diffMovementX, float diffMovementY) {
        mTranslateX += diffMovementX;
        mTranslateY += diffMovementY;
        requestRender();
    }

    /** The rotation, in radians. */
    public void setRotateAngle(float rotateAngle) {
        mRotateAngle = rotateAngle;
        requestRender();
    }

    /** The rotation, in degrees. */
    public float getRotateAngle() {
        return (float) Math.toDegrees(mRotateAngle);
    }

    /** The video's alpha, 0..1. */
    public void setTextureAlpha(float textureAlpha) {
        mTextureAlpha = textureAlpha;
        requestRender();
    }
}
