/*
 * A horizontal seek bar drawn on a canvas: a grey track, a filled segment up to the main handle,
 * optional white split markers, and one or two handle bitmaps. Layout values come from
 * initPStatus, which runs on each size change or on the first draw. Touches move the main handle
 * inside MIN_POINT_X..MAX_POINT_X and report progress as handle left / p_x_max * max to the
 * listener, while setProgress maps a value back to pixels. Positions divide by max_p_values, so
 * setMax should come before setProgress and setSplitedValues. In point-change mode the handle is
 * held between neighbouring split points and the fill is not drawn.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;

public class WWPlayControllerView extends View implements View.OnTouchListener {

	private int bg_color;
	private int pg_color;
	private Paint mPaint;
	/**
	 * Rightmost left edge of a handle (view width minus handle width); progress 0..max maps
	 * linearly onto 0..p_x_max.
	 */
	private int p_x_max;
	private int y_p_top;
	private int y_p_btm;
	private int x_max;
	private int x_min;
	private int max_p_values;
	private boolean interceptTouch;
	private boolean isSplited;
	private long[] spliteValues;
	// fraction of the view height used by the bar
	private float p_f = 0.413223f;
	private int p_width;
	private Rect pRect1;
	private Rect pRect2;
	private Bitmap pBitmap1;
	private Bitmap pBitmap2;
	/**
	 * 1 while the second handle is shown, 0 otherwise; onDraw draws pBitmap2 only when this is 1.
	 */
	private int pStatus = 0;
	private int last_x;
	private int now_p_values;
	/**
	 * Second handle position as a fraction of p_x_max, kept so a resize can place it again in
	 * proportion.
	 */
	private float p2Scale;
	private boolean isPointChange;
	private int pointChangeIndex;
	private Rect split1Rect;
	private Rect split2Rect;
	private Rect split3Rect;
	private Rect split4Rect;
	private Rect split5Rect;
	/**
	 * Touch clamp bounds for the main handle's left edge, set by setMinAndMaxPointX.
	 */
	private int MIN_POINT_X;
	private int MAX_POINT_X;

	public WWPlayControllerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public WWPlayControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WWPlayControllerView(Context context) {
		super(context);
		init();
	}

	public void setInterceptTouch(boolean _interceptTouch) {
		this.interceptTouch = _interceptTouch;
	}

	private OnSeekBarChangeListener seekBarChangeListener;

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.seekBarChangeListener = listener;
	}

	public interface OnSeekBarChangeListener {

		void onProgressChanged(WWPlayControllerView seekBarView,
				int progress, boolean fromUser);

		void onStartTrackingTouch(WWPlayControllerView seekBarView);

		void onStopTrackingTouch(WWPlayControllerView seekBarView);
	}

	private void initPStatus() {
		this.p_width = ScreenUtil.getScalePxValue(37);
		this.p_x_max = getWidth() - p_width;
		this.x_min = ScreenUtil.getScalePxValue(16);
		this.x_max = getWidth() - x_min;
		this.y_p_btm = getHeight();
		// The bar fills the bottom p_f share of the height; for a height of 100 this gives y_p_top
		// = (int) 58.68 = 58.
		this.y_p_top = (int) (y_p_btm * (1 - p_f));
		setMinAndMaxPointX();
	}

	public void setTwoProgressAbale(boolean able, int left) {
		pStatus = able ? 1 : 0;
		if (pStatus == 1) {
			if (left != -1) {
				// Stores the fraction, e.g. left 150 with p_x_max 300 gives 0.5.
				p2Scale = left * 1.0f / p_x_max;
				pRect2 = new Rect(left, 0, p_width, y_p_btm);
			} else {
				// With -1 the second handle starts at the main handle's current position.
				p2Scale = pRect1.left * 1.0f / p_x_max;
				pRect2 = new Rect(pRect1);
			}
		} else {
			p2Scale = 0.0f;
			pRect2 = null;
		}
		invalidate();
	}

	public void setTwoProgressAbale(boolean able) {
		setTwoProgressAbale(able, -1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout values must be refreshed first, because the split markers and the handle
		// positions below are computed from p_x_max and x_min.
		initPStatus();
		resetSpliteValues();
		setImageRectWithSizeChanged(w * 1.0f / oldw);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fallback when drawing happens before onSizeChanged has set the layout.
		if (x_min == 0 && x_max == 0) {
			initPStatus();
		}
		Rect bgRect = new Rect(x_min, y_p_top, x_max, y_p_btm);
		mPaint.setColor(bg_color);
		canvas.drawRect(bgRect, mPaint);
		if (!isPointChange) {
			// The fill runs from the track start to x_min plus the handle's left offset.
			Rect pgRect = new Rect(x_min, y_p_top, x_min + pRect1.left, y_p_btm);
			mPaint.setColor(pg_color);
			canvas.drawRect(pgRect, mPaint);
		}
		if (isSplited) {
			mPaint.setColor(Color.WHITE);
			if (split1Rect != null) {
				canvas.drawRect(split1Rect, mPaint);
			}
			if (split2Rect != null) {
				canvas.drawRect(split2Rect, mPaint);
			}
			if (split3Rect != null) {
				canvas.drawRect(split3Rect, mPaint);
			}
			if (split4Rect != null) {
				canvas.drawRect(split4Rect, mPaint);
			}
			if (split5Rect != null) {
				canvas.drawRect(split5Rect, mPaint);
			}
		}
		// Handles are drawn last so they sit above the track and the markers.
		canvas.drawBitmap(pBitmap1, pRect1.left, pRect1.top, mPaint);
		if (pStatus == 1 && pRect2 != null) {
			canvas.drawBitmap(pBitmap2, pRect2.left, pRect2.top, mPaint);
		}
	}

	private void init() {
		setOnTouchListener(this);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		this.bg_color = Color.rgb(183, 185, 190);
		this.pg_color = Color.rgb(52, 93, 62);
		Matrix matrix = new Matrix();
		matrix.setScale(ScreenUtil.sScale, ScreenUtil.sScale);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.v_bar_a);
		pBitmap1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
		b = BitmapFactory.decodeResource(getResources(), R.drawable.v_bar_e);
		pBitmap2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
		pRect1 = new Rect(0, 0, p_width, y_p_btm);
		pRect2 = new Rect(0, 0, p_width, y_p_btm);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When interceptTouch is set, events skip all handle logic but still reach
		// super.onTouchEvent.
		if (!interceptTouch) {
			int distance = 0;
			int x = (int) event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				seekBarChangeListener.onStartTrackingTouch(this);
				// A press jumps the handle to the touch x, clamped; e.g. left 150, p_x_max 300,
				// max 1000 reports progress 500.
				pRect1.left = x;
				if (pRect1.left < MIN_POINT_X) {
					pRect1.left = MIN_POINT_X;
				}
				if (pRect1.left > MAX_POINT_X) {
					pRect1.left = MAX_POINT_X;
				}
				pRect1.right = pRect1.left + p_width;
				seekBarChangeListener.onProgressChanged(this,
						(int) (pRect1.left * 1.0f / p_x_max * max_p_values),
						true);
				last_x = x;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Drag is relative to the previous event, so if the handle was clamped, later
				// moves keep that offset from the finger.
				distance = x - last_x;
				if (Math.abs(distance) >= 1) {
					pRect1.left += distance;
					if (pRect1.left < MIN_POINT_X) {
						pRect1.left = MIN_POINT_X;
					}
					if (pRect1.left > MAX_POINT_X) {
						pRect1.left = MAX_POINT_X;
					}
					pRect1.right = pRect1.left + p_width;
					seekBarChangeListener
							.onProgressChanged(this, (int) (pRect1.left * 1.0f
									/ p_x_max * max_p_values), true);
					last_x = x;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				seekBarChangeListener.onStopTrackingTouch(this);
				break;
			}
			// Redraws after every action, including move events below the 1 px threshold.
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	private void setImageRectWithSizeChanged(float s) {
		if (pRect1 != null) {
			// s is new width over old width, so left 100 becomes 200 when the width goes from 400
			// to 800, then it is clamped to 0..p_x_max.
			pRect1.left *= s;
			if (pRect1.left < 0) {
				pRect1.left = 0;
			}
			if (pRect1.left > p_x_max) {
				pRect1.left = p_x_max;
			}
			pRect1.right = pRect1.left + p_width;
		}
		if (pRect2 != null) {
			// The second handle is placed from its stored fraction rather than scaled from its old
			// pixel position.
			pRect2.left = (int) (p_x_max * p2Scale);
			if (pRect2.left < 0) {
				pRect2.left = 0;
			}
			if (pRect2.left > p_x_max) {
				pRect2.left = p_x_max;
			}
			pRect2.right = pRect2.left + p_width;
		}
		invalidate();
	}

	public void setProgress(int nowValue) {
		// Without a max the value cannot be mapped, so the call is ignored until setMax has run.
		if(max_p_values==0){
			return;
		}
		this.now_p_values = nowValue;
		float s = now_p_values * 1.0f / max_p_values;
		// E.g. nowValue 250, max 1000, p_x_max 300 gives x = 75.
		int x = (int) (p_x_max * s);
		pRect1.left = x;
		if (pRect1.left < 0) {
			pRect1.left = 0;
		}
		if (pRect1.left > p_x_max) {
			pRect1.left = p_x_max;
		}
		pRect1.right = pRect1.left + p_width;
		invalidate();
	}

	public void setMax(int maxValues) {
		this.max_p_values = maxValues;
	}

	public int getMax() {
		return max_p_values;
	}

	public int getSyncLeft() {
		// -1 when there is no second handle, the same value setTwoProgressAbale treats as starting
		// at the main handle.
		return pRect2 != null ? pRect2.left : -1;
	}

	public void setSplitedValues(long[] values) {
		// Five values are read by resetSpliteValues, and max_p_values must already be set for the
		// markers to map.
		isSplited = true;
		this.spliteValues = values;
		resetSpliteValues();
	}

	private void resetSpliteValues() {
		if (isSplited && spliteValues != null) {
			split1Rect = new Rect();
			// Each marker is 4 px wide at value / max * p_x_max + x_min; value 500, max 1000,
			// p_x_max 300, x_min 16 gives left 166.
			split1Rect.left = (int) (spliteValues[0] * 1.0f / max_p_values
					* p_x_max)
					+ x_min;
			split1Rect.top = y_p_top;
			split1Rect.right = split1Rect.left + 4;
			split1Rect.bottom = y_p_btm;
			split2Rect = new Rect();
			split2Rect.left = (int) (spliteValues[1] * 1.0f / max_p_values
					* p_x_max)
					+ x_min;
			split2Rect.top = y_p_top;
			split2Rect.right = split2Rect.left + 4;
			split2Rect.bottom = y_p_btm;
			split3Rect = new Rect();
			split3Rect.left = (int) (spliteValues[2] * 1.0f / max_p_values
					* p_x_max)
					+ x_min;
			split3Rect.top = y_p_top;
			split3Rect.right = split3Rect.left + 4;
			split3Rect.bottom = y_p_btm;
			split4Rect = new Rect();
			split4Rect.left = (int) (spliteValues[3] * 1.0f / max_p_values
					* p_x_max)
					+ x_min;
			split4Rect.top = y_p_top;
			split4Rect.right = split4Rect.left + 4;
			split4Rect.bottom = y_p_btm;
			split5Rect = new Rect();
			split5Rect.left = (int) (spliteValues[4] * 1.0f / max_p_values
					* p_x_max)
					+ x_min;
			split5Rect.top = y_p_top;
			split5Rect.right = split5Rect.left + 4;
			split5Rect.bottom = y_p_btm;
			invalidate();
		}
	}

	public void setPointChangeIndex(int index) {
		isPointChange = true;
		this.pointChangeIndex = index;
		// Bounds change only when split values are already set; otherwise the previous bounds
		// stay.
		setMinAndMaxPointX();
	}

	private void setMinAndMaxPointX() {
		if (isPointChange) {
			if (isSplited) {
				// keep the handle at least 5000 units away from the neighbouring split points
				switch (pointChangeIndex) {
				case 0:
					MIN_POINT_X = 0;
					// E.g. spliteValues[1] = 20000, max 100000, p_x_max 300 gives MAX_POINT_X =
					// 15000 / 100000 * 300 = 45.
					MAX_POINT_X = (int) ((spliteValues[1] - 5000) * 1.0f
							/ max_p_values * p_x_max);
					break;
				case 1:
					MIN_POINT_X = (int) ((spliteValues[0] + 5000) * 1.0f
							/ max_p_values * p_x_max);
					MAX_POINT_X = (int) ((spliteValues[2] - 5000) * 1.0f
							/ max_p_values * p_x_max);
					break;
				case 2:
					MIN_POINT_X = (int) ((spliteValues[1] + 5000) * 1.0f
							/ max_p_values * p_x_max);
					MAX_POINT_X = (int) ((spliteValues[3] - 5000) * 1.0f
							/ max_p_values * p_x_max);
					break;
				case 3:
					MIN_POINT_X = (int) ((spliteValues[2] + 5000) * 1.0f
							/ max_p_values * p_x_max);
					MAX_POINT_X = (int) ((spliteValues[4] - 5000) * 1.0f
							/ max_p_values * p_x_max);
					break;
				case 4:
					MIN_POINT_X = (int) ((spliteValues[3] + 5000) * 1.0f
							/ max_p_values * p_x_max);
					MAX_POINT_X = p_x_max;
					break;
				}
			}
		} else {
			// Outside point-change mode the handle can use the full range.
			MIN_POINT_X = 0;
			MAX_POINT_X = p_x_max;
		}
	}

	public void setIsSpeedSync(boolean sync) {
		if (sync) {
			// Only the fill colour changes: red while speed sync is on, green otherwise.
			pg_color = Color.rgb(220, 45, 35);
		} else {
			pg_color = Color.rgb(52, 93, 62);
		}
		invalidate();
	}
}
