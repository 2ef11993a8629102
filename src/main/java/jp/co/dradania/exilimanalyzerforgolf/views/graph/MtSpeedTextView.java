/*
 * Draws one text line with a label on the left and the rotation speed, as an integer, on the
 * right. onSizeChanged turns the view size into scale factors and a text size against a 350 x 60
 * virtual layout. onDraw uses those values to place both texts on the same baseline.
 * updateRotationSpeed stores a new value and requests a redraw.
 */
package jp.co.dradania.exilimanalyzerforgolf.views.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import jp.co.dradania.exilimanalyzerforgolf.R;

public class MtSpeedTextView extends View {

    private static final float VIRTUAL_WIDTH = 350;
    private static final float VIRTUAL_HEIGHT = 60;
    private float ratioWidth;
    private float ratioHeight;
    private Paint paint = new Paint();
    private double rotationSpeed;
    /**
     * Stays 0 until the first onSizeChanged, so nothing visible is drawn before the view is sized.
     */
    private float textSize;

    public MtSpeedTextView(Context context) {
        this(context, null);
    }

    public MtSpeedTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtSpeedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#FFFFFF"));

        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline sits at virtual y = 30 plus half the text size, which roughly centres the
        // text vertically in the 60-unit height.
        canvas.drawText(getContext().getResources().getString(R.string.mt_pager_1_text_speed), 10 * ratioWidth, 30 * ratioHeight + textSize / 2, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        // The RIGHT alignment anchors the number's right edge 10 virtual units from the right
        // side. The (int) cast truncates toward zero, so 12.9 shows as 12.
        canvas.drawText(String.valueOf((int) rotationSpeed), getWidth() - 10 * ratioWidth, 30 * ratioHeight + textSize / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ratioWidth = w / VIRTUAL_WIDTH;
        ratioHeight = h / VIRTUAL_HEIGHT;
        // Text size is 20 virtual units times the mean scale. For example, a 700 x 120 view gives
        // ratios of 2 and 2, so the size is 40 pixels.
        textSize = (ratioWidth + ratioHeight) / 2 * 20;
    }

    public void updateRotationSpeed(double speed) {
        this.rotationSpeed = speed;
        invalidate();
    }
}
