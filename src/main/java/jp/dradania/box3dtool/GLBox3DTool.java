/*
 * Draws a 3D box through the native library box-lib inside a GLSurfaceView, and can capture one
 * frame of it as a Bitmap. Each public setter stores its value in a field and requests a render,
 * and in render-when-dirty mode that render is what makes onDrawFrame run on the GL thread.
 * onDrawFrame then pushes full-mode, box type, view type and pose into native state, keyed by the
 * view's hash string, and renders. GetGLImage stores a separate capture pose and sets isOutMode;
 * the next frame draws that pose, reads the pixels into imagedata and imagemap, notifies the
 * listener, and puts the regular pose back. When hidden, the view is cleared for up to maxEmpty
 * frames and then stops drawing.
 */
package jp.dradania.box3dtool;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLBox3DTool implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Number of clearing frames drawn after the box is hidden; setBoxShow(false) resets the count
	 * so the next six draws each clear.
	 */
	final int maxEmpty = 6;

	private final GLSurfaceView mglSurfaceView;

	/**
	 * Key passed to every native call so that each GLSurfaceView has its own native state; it is
	 * derived from the view's hashCode.
	 */
	private String glhashcode = null;

	private int m_boxtype = 0;
	private int m_viewtype = 0;
	private boolean m_isFull = false;
	/**
	 * Selects whether ordinary frames read the rotation fields as Euler angles or as Rodrigues
	 * values.
	 */
	private boolean is_Euler = true;

	private float newRotationX = 0;
	private float newRotationY = 0;
	private float newRotationZ = 0;

	private float newX = 0;
	private float newY = 0;
	private float newZ = 0;

	/**
	 * Capture pose written by GetGLImage and used only by the capture frame, so the regular pose
	 * fields stay untouched.
	 */
	private float mnewRotationX = 0;
	private float mnewRotationY = 0;
	private float mnewRotationZ = 0;

	private float mnewX = 0;
	private float mnewY = 0;
	private float mnewZ = 0;

	private boolean showGL = true;
	private Surface surface;
	private int emptycount = 0;

	// Set last by GetGLImage, after the capture pose, and read first by the GL thread.
	public volatile Boolean isOutMode = false;
	/**
	 * Raw RGBA words from glReadPixels; GetGLImage sets this to null, and it stays null until the
	 * capture frame fills it.
	 */
	public int[] imagedata = null;
	public Bitmap imagemap = null;

	private OnBox3DImageCompleteListener mlistener = null;

	/**
	 * Requests OpenGL ES 2.0 with 8 bits for each of R, G, B and A, a 16-bit depth buffer and no
	 * stencil, on a translucent surface placed above the window so the box draws over what lies
	 * beneath it.
	 */
	GLBox3DTool(GLSurfaceView glSurfaceView) {
	glhashcode = String.valueOf(glSurfaceView.hashCode());
		mglSurfaceView = glSurfaceView;
		mglSurfaceView.setZOrderOnTop(true);
		mglSurfaceView.setEGLContextClientVersion(2);
		mglSurfaceView
				.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mglSurfaceView.setRenderer(this);
		mglSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mglSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public void setBoxShow(boolean isShow) {
		showGL = isShow;
		if (showGL) {
			mglSurfaceView.requestRender();
		} else {
			emptycount = 0;
			mglSurfaceView.requestRender();
		}
	}

	public void RemoveGL() {
		RemoveGL(glhashcode);
		return;
	}

	/**
	 * This setter and the two after it only store the value; it reaches native code on the next
	 * drawn frame, and they do not request that frame themselves.
	 */
	public void ChangeBoxType(int type) {
		m_boxtype = type;
	}

	public void SetViewType(int type) {
		m_viewtype = type;
	}

	public void SetFullMode(boolean isFull) {
		m_isFull = isFull;
	}

	public void EulerRotationWithTranslation(float newRotationX,
			float newRotationY, float newRotationZ, float newX, float newY,
			float newZ) {

		// Clearing isOutMode here drops a capture still pending from GetGLImage if the capture
		// frame has not run yet.
		isOutMode = false;

		is_Euler = true;

		this.newRotationX = newRotationX;
		this.newRotationY = newRotationY;
		this.newRotationZ = newRotationZ;

		this.newX = newX;
		this.newY = newY;
		this.newZ = newZ;

		mglSurfaceView.requestRender();
	}

	public void RodriguesRotationWithTranslation(float newRotationX,
			float newRotationY, float newRotationZ, float newX, float newY,
			float newZ) {

		// Clears any pending capture, as the Euler variant does.
		isOutMode = false;

		is_Euler = false;

		this.newRotationX = newRotationX;
		this.newRotationY = newRotationY;
		this.newRotationZ = newRotationZ;

		this.newX = newX;
		this.newY = newY;
		this.newZ = newZ;

		mglSurfaceView.requestRender();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		surface = new Surface(surfaceTexture);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		// Native state is created before the size and the first pose are pushed; this first pose
		// is always sent as Euler values, whatever is_Euler holds.
		Initialize(glhashcode);

		SetWinsize(mglSurfaceView.getWidth(), mglSurfaceView.getHeight(),
				glhashcode);

		EulerRotationWithTranslation(newRotationX, newRotationY, newRotationZ,
				newX, newY, newZ, glhashcode);

	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {

		// Uses the view's own width and height rather than the callback arguments.
		SetWinsize(mglSurfaceView.getWidth(), mglSurfaceView.getHeight(),
				glhashcode);
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		if (glhashcode == null) {
			return;
		}


		// Capture mode draws the capture pose, reads it back into imagemap, then loads the regular
		// pose into native state again. It captures once; later frames draw as usual.
		if (isOutMode) {

			// The flag is reset first, so each GetGLImage request produces exactly one capture.
			isOutMode = false;

			SetFullMode(m_isFull, glhashcode);

			ChangeBoxType(m_boxtype, glhashcode);

			ChangeViewType(m_viewtype, glhashcode);

			EulerRotationWithTranslation(mnewRotationX, mnewRotationY,
					mnewRotationZ, mnewX, mnewY, mnewZ, glhashcode);

			Render(glhashcode);

			// Flushes the queued draw commands before the pixels are read back.
			GLES20.glFlush();

			// One int per pixel; glReadPixels packs the R, G, B and A bytes of each pixel into a
			// single int.
			imagedata = new int[mglSurfaceView.getWidth()
					* mglSurfaceView.getHeight()];

			IntBuffer ib = IntBuffer.wrap(imagedata);
			ib.position(0);

			GLES20.glReadPixels(0, 0, mglSurfaceView.getWidth(),
					mglSurfaceView.getHeight(), GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE, ib);

			imagemap = createBitmap(imagedata, mglSurfaceView.getWidth(),
					mglSurfaceView.getHeight(), Bitmap.Config.ARGB_8888);

			if (mlistener != null) {
				mlistener.OnBox3DImageComplete();
			}

			// Puts the regular pose back into native state, as Euler values, so the next ordinary
			// frame starts from it.
			EulerRotationWithTranslation(newRotationX, newRotationY,
					newRotationZ, newX, newY, newZ, glhashcode);

		} else {

			if (showGL) {

				SetFullMode(m_isFull, glhashcode);

				ChangeBoxType(m_boxtype, glhashcode);

				ChangeViewType(m_viewtype, glhashcode);

				if (is_Euler) {

					EulerRotationWithTranslation(newRotationX, newRotationY,
							newRotationZ, newX, newY, newZ, glhashcode);

				} else {

					RodriguesRotationWithTranslation(newRotationX, newRotationY,
							newRotationZ, newX, newY, newZ, glhashcode);
				}

				Render(glhashcode);

				GLES20.glFinish();

			} else {

				// Clears at most maxEmpty times after a hide; later frames draw nothing until the
				// box is shown again.
				if (emptycount < maxEmpty) {
					emptycount++;
					ClearGLView(glhashcode);
					GLES20.glFinish();
				}
			}
		}
	}

	public void GetGLImage(float newRotationX, float newRotationY,
			float newRotationZ, float newX, float newY, float newZ) {

		imagedata = null;

		mnewRotationX = newRotationX;
		mnewRotationY = newRotationY;
		mnewRotationZ = newRotationZ;

		mnewX = newX;
		mnewY = newY;
		mnewZ = newZ;

		// isOutMode is written after the capture pose, so the GL thread, which reads the flag
		// first, sees the full pose.
		isOutMode = true;

		mglSurfaceView.requestRender();
	}

	public void SetOnBox3DImageCompleteListener(
			OnBox3DImageCompleteListener listener) {

		mlistener = null;
		this.mlistener = listener;
	}

	/**
	 * Converts glReadPixels output to a Bitmap by swapping the bytes in bits 0-7 and 16-23 and
	 * flipping the rows, since GL returns the bottom row first. For example, 0x80112233 becomes
	 * 0x80332211, and with a height of 4, source row 0 lands in row 3. The arithmetic shift gives
	 * A a sign of -1 for alpha 0xFF, but A << 24 keeps only the low byte, so the value comes out
	 * right.
	 */
	public static final Bitmap createBitmap(int spixels[], int width,
			int height, Bitmap.Config config) {

		int[] pixels = new int[width * height];

		// swap red and blue channels and flip vertically
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				int A = (spixels[y * width + x] & 0xff000000) >> 24;
				int R = (spixels[y * width + x] & 0x00ff0000) >> 16;
				int G = (spixels[y * width + x] & 0x0000ff00) >> 8;
				int B = (spixels[y * width + x] & 0x000000ff);
				pixels[(height - y - 1) * width + x] = (A << 24) | (B << 16)
						| (G << 8) | R;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, config);
		return bitmap;
	}

	/**
	 * Called from onDrawFrame on the GL thread once imagemap has been set.
	 */
	public interface OnBox3DImageCompleteListener {

		void OnBox3DImageComplete();

	}

	static {

		// Loaded when the class is initialised, before any of the native methods below can be
		// called.
		System.loadLibrary("box-lib");
	}

	/**
	 * Every native method takes the view's hash key as its last argument to pick the matching
	 * native state.
	 */
	private native void Initialize(String hashcode);

	private native void Render(String hashcode);

	private native void EulerRotationWithTranslation(float rotation_x,
			float rotation_y, float rotation_z, float translation_x,
			float translation_y, float translation_z, String hashcode);

	private native void RodriguesRotationWithTranslation(float rotation_x,
			float rotation_y, float rotation_z, float translation_x,
			float translation_y, float translation_z, String hashcode);

	private native void SetWinsize(int width, int height, String hashcode);

	private native void ChangeBoxType(int type, String hashcode);

	private native void ChangeViewType(int type, String hashcode);

	private native void SetFullMode(boolean isFull, String hashcode);

	private native void RemoveGL(String hashcode);

	private native void ClearGLView(String hashcode);

}
