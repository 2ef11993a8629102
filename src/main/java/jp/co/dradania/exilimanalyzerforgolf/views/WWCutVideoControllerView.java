/*
 * Horizontal range selector drawn over a strip. Two handle rectangles mark the start and end of a
 * selection, and the area outside them is dimmed. Dragging a handle moves that edge while keeping
 * the span at least PX_RECT_MIN pixels wide. The handles are created on the first draw from the
 * canvas size, and the touch listener changes them in place and then redraws. Positions are
 * reported to the listener, and returned by the getters, as fractions of the view width.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.dradania.exilimanalyzerforgolf.R;

public class WWCutVideoControllerView extends View implements View.OnTouchListener{
    private final int PX_RECT_WIDTH = 40;
    /**
     * Minimum distance in pixels from the start handle's left edge to the end handle's right edge.
     */
    private final int PX_RECT_MIN = 200;
    private Rect startRect;
    private Rect endRect;
    private int last_x;
    /**
     * 0 when no handle is grabbed, 1 for the start handle, 2 for the end handle; reset on each
     * ACTION_DOWN.
     */
    private int dragType;
    private CutViewControllerListener listener;
    private Paint mPaint;
    private Bitmap arrowLeftDrawable;
    private Bitmap arrowRightDrawable;

    private int arrow_x;

    public WWCutVideoControllerView(Context context) {
        super(context);
        init();
    }

    public WWCutVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WWCutVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        setOnTouchListener(this);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        arrowLeftDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left);
        arrowRightDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right);
        // Horizontal offset that centres an arrow inside a 40 px handle. It is computed from the
        // left arrow's width and used for both arrows.
        arrow_x = (PX_RECT_WIDTH - arrowLeftDrawable.getWidth()) / 2;

    }


    /**
     * Fraction of the width at the start handle's left edge; for example, a left edge of 250 in a
     * 1000 px view gives 0.25. startRect only exists after the first onDraw, so call this after
     * the view has drawn.
     */
    public float getStartProgress(){
        return (float) startRect.left / (float) getWidth();
    }

    public float getEndProgress(){
        return (float) endRect.right / (float) getWidth();
    }

    public void setListener(CutViewControllerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Handles start at the two ends at full height, so the first selection covers the whole
        // width. Later draws keep their dragged positions.
        if ( startRect == null )
            startRect = new Rect(0, 0 , PX_RECT_WIDTH , canvas.getHeight() + 0);

        if ( endRect == null )
            endRect = new Rect( canvas.getWidth() - PX_RECT_WIDTH ,0 , canvas.getWidth() , canvas.getHeight() + 0);

        mPaint.setColor(Color.parseColor("#426E50"));
        Rect rect = new Rect(0, 0, getWidth(), 10);
        canvas.drawRect(rect, mPaint);
        Rect rect1 = new Rect(0, getHeight() - 10, getWidth(), getHeight());
        canvas.drawRect(rect1, mPaint);

        mPaint.setAlpha(50);
        mPaint.setColor(Color.parseColor("#56000000"));
        // dimmed area left of the selection
        Rect rect11 = new Rect(0, 0 , startRect.left , getHeight());
        // dimmed area right of the selection
        Rect rect2 = new Rect( endRect.right ,0 , getWidth() , getHeight());
        canvas.drawRect(rect11, mPaint);
        canvas.drawRect(rect2, mPaint);

        mPaint.setAlpha(255);
        mPaint.setColor(Color.parseColor("#426E50"));
        canvas.drawRect(startRect , mPaint);
        canvas.drawRect(endRect , mPaint);
        canvas.drawBitmap(arrowLeftDrawable , startRect.left + arrow_x , (startRect.bottom - arrowLeftDrawable.getHeight()) / 2 , mPaint);
        canvas.drawBitmap(arrowRightDrawable , endRect.left + arrow_x , (endRect.bottom - arrowRightDrawable.getHeight()) / 2 , mPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        boolean ret = true;

        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                last_x = x;
                dragType = 0;
                // If the handles overlap, the start handle wins. Returning true here claims the
                // gesture, so the later move events reach this listener.
                if (isContainsInStartRect(x, y)) {
                    dragType = 1;
                    return ret;
                }
                if (isContainsInEndRect(x, y)) {
                    dragType = 2;
                    return ret;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the previous event, not from the down point, because
                // last_x is updated after every move.
                int deltaX = x - last_x;
                if (dragType == 1) {

                    startRect.left += deltaX;

                    if ( startRect.left < 0 )
                        startRect.left = 0;

                    // keep the minimum selection width
                    if ( endRect.right - startRect.left < PX_RECT_MIN ){
                        // Example in a 1000 px view with the end at 1000: dragging the start to
                        // 900 leaves a 100 px span. The end is pushed to 1100, clamped to 1000,
                        // and the start is pulled back to 800, so the handles sit at 800–840 and
                        // 960–1000.
                        endRect.right = startRect.left + PX_RECT_MIN;
                        if ( endRect.right > getWidth() ){
                            endRect.right = getWidth();
                            startRect.left = endRect.right - PX_RECT_MIN;
                        }
                    }

                    // Only the outer edges are tracked while dragging; the inner edges are rebuilt
                    // here so each handle keeps its fixed width.
                    startRect.right = startRect.left + PX_RECT_WIDTH;
                    endRect.left = endRect.right - PX_RECT_WIDTH;

                    // The listener is called without a null check, so it must be set before the
                    // user can drag.
                    listener.onProgressChanged((double) startRect.left / (double) getWidth());

                }
                if (dragType == 2) {

                    endRect.right += deltaX;

                    if ( endRect.right > getWidth() ){
                        endRect.right = getWidth();
                    }

                    // keep the minimum selection width
                    if ( endRect.right - startRect.left < PX_RECT_MIN ){
                        // Mirror of the start-handle rule: the start is pushed left to keep the
                        // minimum span. If that takes it below 0, it is clamped and the end is
                        // pushed back to the right.
                        startRect.left = endRect.right - PX_RECT_MIN;
                        if ( startRect.left < 0 ){
                            startRect.left = 0;
                            endRect.right = startRect.left + PX_RECT_MIN;
                        }
                    }

                    startRect.right = startRect.left + PX_RECT_WIDTH;
                    endRect.left = endRect.right - PX_RECT_WIDTH;
                    listener.onProgressChanged((double) endRect.right / (double) getWidth());
                }

                last_x = x;
                break;
        }
        invalidate();
        // A down event on a handle has already returned true; every other event returns the
        // default View touch result.
        ret = super.onTouchEvent(motionEvent);
        return ret;
    }



    private boolean isContainsInStartRect(int _x, int _y) {
        return startRect.contains(_x, _y);
    }

    private boolean isContainsInEndRect(int _x, int _y) {
        return endRect.contains(_x, _y);
    }



    public interface CutViewControllerListener {
        public void onProgressChanged(double progress);
    }
}
