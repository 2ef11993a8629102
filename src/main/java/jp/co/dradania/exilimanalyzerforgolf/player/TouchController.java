package jp.co.dradania.exilimanalyzerforgolf.player;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns the touches on a player's view into player gestures: tap, double tap, one-finger swipe
 * (scrubbing), flick, pinch and two-finger swipe (pan). Installs itself as the view's touch
 * listener.
 */
public class TouchController implements View.OnTouchListener {

    /**
     * Gestures of one player. Swipe {@code status} is 0 when the swipe begins and 1 while it moves.
     * Positions and movements of two fingers are in normalised device coordinates of the view
     * (-1..1, y up).
     */
    public interface OnTouchControllerListener {
        /** A finger went down. */
        void onTouchBegan();

        /** A tap that is not the first of a double tap. */
        void onSingleTap();

        void onDoubleTap();

        /** One finger moved along the scrub axis; {@code diffTimeUs} is the player time that the
         * movement since the last call scrubs (sign = direction). */
        void onOneFingerSwipe(int status, long diffTimeUs);

        /** One finger was flicked along the scrub axis: play at {@code playRate} (sign = direction). */
        void onFlick(double playRate);

        /** Two fingers pinched: {@code diffZoomLevel} is the zoom to add since the last call. */
        void onZoom(PointF centerPoint, float diffZoomLevel);

        /** Two fingers moved together by the given NDC distances since the last call. */
        void onTwoFingersSwipe(int status, float diffMovementX, float diffMovementY);
    }

    private final View mView;
    private final OnTouchControllerListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    /** player time per pixel of one-finger movement */
    private long mTimeScaleUs = 1000;
    /** slowest flick, pixels per second */
    private double mMinFlickSpeedAbso = 100;
    private boolean mVertical;

    /** more than one finger was down in this touch: no scrub, no flick */
    private boolean mMultiTouch;
    private boolean mSwiping;
    private boolean mTwoFingerSwiping;
    private float mLastMidX;
    private float mLastMidY;

    public TouchController(Context context, View view, OnTouchControllerListener listener) {
        mView = view;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        view.setOnTouchListener(this);
    }

    /** Player time (µs) that one pixel of one-finger movement scrubs. */
    public void changeTimeScaleUs(long timeScaleUs) {
        mTimeScaleUs = timeScaleUs;
    }

    /** Slowest flick, in pixels per second; slower releases start no play. */
    public void changeMinFlickSpeedAbso(double minFlickSpeedAbso) {
        mMinFlickSpeedAbso = minFlickSpeedAbso;
    }

    /** true: scrub with vertical movement (down is forward), false: horizontal (right is forward). */
    public void setVertical(boolean vertical) {
        mVertical = vertical;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                mSwiping = false;
                mTwoFingerSwiping = false;
                mListener.onTouchBegan();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mMultiTouch = true;
                mTwoFingerSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    twoFingerMove(event);
                }
                break;
            default:
                break;
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void twoFingerMove(MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        if (mTwoFingerSwiping && mView.getWidth() > 0 && mView.getHeight() > 0) {
            mListener.onTwoFingersSwipe(1, 2 * (midX - mLastMidX) / mView.getWidth(),
                    -2 * (midY - mLastMidY) / mView.getHeight());
        }
        mTwoFingerSwiping = true;
        mLastMidX = midX;
        mLastMidY = midY;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mListener.onDoubleTap();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mMultiTouch || e2.getPointerCount() != 1) {
                return false;
            }
            // distance is last position minus new position
            float moved = mVertical ? -distanceY : -distanceX;
            mListener.onOneFingerSwipe(mSwiping ? 1 : 0, Math.round(moved * mTimeScaleUs));
            mSwiping = true;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mMultiTouch) {
                return false;
            }
            float velocity = mVertical ? velocityY : velocityX;
            if (Math.abs(velocity) < mMinFlickSpeedAbso) {
                return false;
            }
            // keeps the swipe's scale: pixels per second times player time per pixel
            mListener.onFlick(velocity * mTimeScaleUs / 1000000.0);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int w = mView.getWidth();
            int h = mView.getHeight();
            PointF center = new PointF(w > 0 ? 2 * detector.getFocusX() / w - 1 : 0,
                    h > 0 ? 1 - 2 * detector.getFocusY() / h : 0);
            mListener.onZoom(center, detector.getScaleFactor() - 1f);
            return true;
        }
    }
}
