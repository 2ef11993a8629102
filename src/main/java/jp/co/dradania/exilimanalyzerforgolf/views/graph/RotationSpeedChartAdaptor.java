/*
 * Draws a time chart of rotation speed sampled every 5 X units, fitting a 365 by 220 virtual
 * layout to the view and sizing three background images by width / 1080. onDraw paints, in
 * stacking order, the grid, the images, the yellow data line with its gradient fill, the X and Y
 * tick labels with their unit captions, and, when built with isTimeline true, a red time cursor on
 * top. setYDataArray and setTimelineUs store their input and ask the inherited graphView to
 * redraw, the latter only on change. getYDataWithTime reads a single stored value back.
 */
package jp.co.dradania.exilimanalyzerforgolf.views.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;

import jp.co.dradania.exilimanalyzerforgolf.R;

/**
 * 回転運動データ（スピードと時間軸）
 */
public class RotationSpeedChartAdaptor extends GraphView.GraphAdaptor {

    /**
     * Samples per second along X; drawGraphLine turns this into one sample every 5 X units.
     */
    private static final int X_AXIS_SAMPLING_FREQUENCY = 200;
    /**
     * X runs -100 to 3300, with grid lines and labels every 500 from 0, leaving a 100-unit margin
     * left of 0. Y runs -200 to 900 with lines every 100, and Y_AXIS_VALUE_OFFSET shifts the data
     * so that -200 sits on the baseline.
     */
    private static final int X_AXIS_LABEL_DELTA_VALUE = 500;
    private static final int X_AXIS_MAX_VALUE = 3300;
    private static final int X_AXIS_MIN_VALUE = -100;
    private static final int Y_AXIS_DELTA_VALUE = 100;
    private static final int Y_AXIS_MAX_VALUE = 900;
    private static final int Y_AXIS_MIN_VALUE = -200;
    private static final int Y_AXIS_VALUE_OFFSET = 200;

    /**
     * Y labels print as whole numbers and X labels with at most one decimal, e.g. 1500 / 1000
     * gives "1.5" and 2000 / 1000 gives "2".
     */
    private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0");
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat("0.#");

    /**
     * Scale for the background images relative to a 1080-pixel-wide view, set in onDraw.
     */
    private float graphImgScale;
    private float ratioWidth;
    private float ratioHeight;
    private Paint textPaint;
    private Paint linePaint;
    private Path linePath;
    private Paint lineBackgroundPaint;
    private Path lineBackgroundPath;
    private RectF graphRect;
    private RectF graphBackgroundRect;
    private Paint backgroundPaint;
    private Paint timeLinePaint;
    /**
     * When true, onDraw adds the red vertical cursor at timelineUs, which the setter keeps within
     * 0 to 3000 X units.
     */
    private boolean isTimeline = false;
    private int timelineUs = 0;
    private double[] yDataArray;

    /**
     * タイムラインのタイム設定
     * @param timeUs 時間[us]
     */
    public void setTimelineUs(int timeUs) {
        // Clamps to the labelled X range, e.g. 4000 becomes 3000 and -5 becomes 0. It redraws only
        // when the clamped value differs from the stored one, so repeated calls with the same time
        // trigger no redraw.
        timeUs = Math.max(0, Math.min(timeUs, 3000));
        if(timeUs != this.timelineUs) {
            timelineUs = timeUs;
            graphView.invalidate();
        }
    }

    public RotationSpeedChartAdaptor() {
        // Without an argument the chart has no time cursor.
        this(false);
    }

    public RotationSpeedChartAdaptor(boolean isTimeline) {
        this.isTimeline = isTimeline;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePath = new Path();
        lineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineBackgroundPath = new Path();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);

        timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLinePaint.setColor(Color.RED);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private static final float VIRTUAL_HEIGHT = 220f;
    private static final float VIRTUAL_WIDTH = 365f;

    @Override
    void onDraw(Context context, Canvas canvas, int width, int height) {
        // Example: a 1080 by 440 view gives graphImgScale 1, ratioWidth ≈ 2.96 and ratioHeight 2.
        graphImgScale = width / 1080f;
        ratioWidth = width / VIRTUAL_WIDTH;
        ratioHeight = height / VIRTUAL_HEIGHT;

        // graphRect clips the grid and the data; graphBackgroundRect is an identical rectangle
        // used as the area the gradient fills.
        graphRect = new RectF(55f * ratioWidth, 20f * ratioHeight, 335f * ratioWidth, 195f * ratioHeight);
        graphBackgroundRect = new RectF(55f * ratioWidth, 20f * ratioHeight, 335f * ratioWidth, 195f * ratioHeight);

        // The call order sets the stacking: the images cover the grid, the data covers the images,
        // and the cursor, drawn last, covers everything.
        drawGraphBackground(context, canvas);
        drawGraphImage(context, canvas);
        drawGraphLine(context, canvas);
        drawGraphAxisLabelX(context, canvas);
        drawGraphUnitLabelX(context, canvas);
        drawGraphAxisLabelY(context, canvas);
        drawGraphUnitLabelY(context, canvas);
        if (isTimeline) {
            drawGraphTimeLine(context, canvas);
        }
    }

    private void drawGraphBackground(Context context, Canvas canvas) {
        canvas.save();
        canvas.clipRect(graphRect);

        float ratio = (ratioWidth + ratioHeight) / 2;
        backgroundPaint.reset();
        backgroundPaint.setStrokeWidth(1 * ratio);

        /** 横線を描画 */
        float startHorizontalLineX = 60f * ratioWidth;
        float startHorizontalLineY = 190f * ratioHeight;
        float endHorizontalLineX = 335f * ratioWidth;
        float endHorizontalLineY = 190f * ratioHeight;
        // スピードの縦軸描画幅
        float widthDataY = 165f * ratioHeight;
        // スピードの縦軸点数
        int yDataCount = Y_AXIS_MAX_VALUE - Y_AXIS_MIN_VALUE;
        // スピードの縦軸点間の距離
        float deltaY = widthDataY / yDataCount;

        // deltaY is 165/1100 = 0.15, and lines are drawn at i = 0, 100, ..., 1000, i.e. values
        // -200 to 800 at virtual y 190 up to 40. Value 0 (i = 200, y 160) is drawn white as the
        // zero line; the rest are grey.
        for( int i = 0; i < yDataCount; i ++ ) {
            long labelValue = i + Y_AXIS_MIN_VALUE;
            if( i % Y_AXIS_DELTA_VALUE == 0 && labelValue < Y_AXIS_MAX_VALUE) {

                if (labelValue == 0) {
                    backgroundPaint.setColor(Color.rgb(255, 255, 255));
                } else {
                    backgroundPaint.setColor(Color.rgb(153, 153, 153));
                }

                canvas.drawLine(startHorizontalLineX
                        , startHorizontalLineY - i * deltaY
                        , endHorizontalLineX
                        , endHorizontalLineY - i * deltaY
                        , backgroundPaint);
            }
        }
        /** 縦線を描画 */
        float startVerticalLineX = 60f * ratioWidth;
        // The vertical lines reuse backgroundPaint's last colour, which is grey from the value-800
        // line.
        float startVerticalLineY = 190f * ratioHeight;
        float endVerticalLineX = 60f * ratioWidth;
        float endVerticalLineY = 33f * ratioHeight;
        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;
        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;

        // Lines fall at j = 0, 500, ..., 3000, and i = j + 100, so j = 0 sits at virtual x 60 +
        // 100 × 285/3400 ≈ 68.4.
        for( int i = 0, j = X_AXIS_MIN_VALUE; j < X_AXIS_MAX_VALUE; i ++, j ++ ) {
            if( j >= 0 && j % X_AXIS_LABEL_DELTA_VALUE == 0) {
                canvas.drawLine(startVerticalLineX + i * deltaX
                        , startVerticalLineY
                        , endVerticalLineX + i * deltaX
                        , endVerticalLineY
                        , backgroundPaint);
            }
        }

        canvas.restore();
    }

    /**
     * Sample k is placed at X = 5k, i.e. virtual x 60 + (5k + 100) × 285/3400, at a height of
     * (value + 200) × 0.15 above virtual y 190. A value of 0 therefore lands on the white zero
     * line at y 160, and 800 on the top line at y 40.
     */
    private void drawGraphLine(Context context, Canvas canvas) {
        // Without data, the images, grid and labels still show.
        if(yDataArray == null) return;

        canvas.save();
        canvas.clipRect(graphRect);

        float ratio = (ratioWidth + ratioHeight) / 2;
        float startX = 60f * ratioWidth;
        float endX = 335f * ratioWidth;
        float startY = 190f * ratioHeight;
        float endY = 25f * ratioHeight;

        // スピードの縦軸描画幅
        float widthDataY = 165f * ratioHeight;
        // スピードの縦軸点数
        int yDataCount = Y_AXIS_MAX_VALUE - Y_AXIS_MIN_VALUE;
        // スピードの縦軸点間の距離
        float deltaY = widthDataY / yDataCount;

        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;
        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;
        // 1データあたりの時間[ms]
        float timePerData = (1.0f / (X_AXIS_SAMPLING_FREQUENCY / 1000.0f));

        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2 * ratio);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(Color.rgb(255, 241, 0));

        lineBackgroundPaint.reset();
        lineBackgroundPaint.setAntiAlias(true);
        lineBackgroundPaint.setStyle(Paint.Style.FILL);
        // The gradient is vertical: transparent at the baseline and opaque at virtual y 25.
        final float centerX = startX + deltaX / 2.0f;
        LinearGradient grad = new LinearGradient(centerX, startY, centerX, endY, Color.argb(0, 255, 241, 0), Color.argb(255, 255, 241, 0), Shader.TileMode.CLAMP);
        lineBackgroundPaint.setShader(grad);

        linePath.reset();
        lineBackgroundPath.reset();
        // backgroundEndX starts at the right edge, so a single sample still closes the fill down
        // to the baseline.
        int yDataArrayIndex = 0;
        float backgroundEndX = endX;
        for( int i = 0, j = X_AXIS_MIN_VALUE; j < X_AXIS_MAX_VALUE; i ++, j ++ ) {
            // Stops after the last value, so a shorter array ends the curve early.
            if((yDataArrayIndex > yDataArray.length -1)) {
                break;
            }
            // The margin left of 0 holds no samples; the first sample sits at j = 0.
            if(j < 0) {
                continue;
            }
            // timePerData evaluates to 5, so samples go at j = 0, 5, ..., 3295, at most 660
            // values; j is whole, so the float remainder is exact.
            if( j % timePerData == 0 ) {
                // The first sample starts the line and starts the fill on the baseline beneath it,
                // so the fill outline runs baseline, samples, baseline.
                if(yDataArrayIndex == 0) {
                    linePath.moveTo(startX + i * deltaX
                            , startY - (float) (yDataArray[yDataArrayIndex] + Y_AXIS_VALUE_OFFSET) * deltaY);
                    lineBackgroundPath.moveTo(startX + i * deltaX, startY);

                } else {
                    linePath.lineTo(startX + i * deltaX
                            , startY - (float) (yDataArray[yDataArrayIndex] + Y_AXIS_VALUE_OFFSET) * deltaY);
                    backgroundEndX = startX + i * deltaX;
                }
                lineBackgroundPath.lineTo(startX + i * deltaX
                        , startY - (float) (yDataArray[yDataArrayIndex] + Y_AXIS_VALUE_OFFSET) * deltaY);
                yDataArrayIndex ++;
            }
        }
        // Closes the fill down to the baseline under the last sample; that baseline is the -200
        // line, so the fill also covers the band below the zero line.
        lineBackgroundPath.lineTo(backgroundEndX, startY);

        // Filling the rectangle through this clip paints the gradient only between the curve and
        // the baseline. The line is stroked afterwards so it stays on top, and the clip lasts
        // until the restore below.
        canvas.clipPath(lineBackgroundPath, Region.Op.INTERSECT);
        canvas.drawRect(graphBackgroundRect, lineBackgroundPaint);
        canvas.drawPath(linePath, linePaint);

        canvas.restore();
    }

    /**
     * Labels -200 to 800 in steps of 100 at the grid-line heights, e.g. "0" at virtual y 160.
     */
    private void drawGraphAxisLabelY(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 50f * ratioWidth;
        float startY = 190f * ratioHeight;
        // スピードの縦軸描画幅
        float widthY = 165f * ratioHeight;

        // textPaint is shared by all four label helpers, so each one resets it first.
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        // スピードの縦軸点数
        int yDataCount = Y_AXIS_MAX_VALUE - Y_AXIS_MIN_VALUE;
        // スピードの縦軸点間の距離
        float deltaY = widthY / yDataCount;

        for( int i = 0; i < yDataCount; i ++ ) {
            long labelValue = i + Y_AXIS_MIN_VALUE;
            if (i % Y_AXIS_DELTA_VALUE == 0 && labelValue < Y_AXIS_MAX_VALUE) {
                drawTextOnXLineRight(canvas, startX, startY - i * deltaY, 0f, 0f, SPEED_FORMAT.format(labelValue), textPaint);
            }
        }
    }

    /**
     * Writes the speed caption from a string resource near the top-left corner, at virtual (15,
     * 25).
     */
    private void drawGraphUnitLabelY(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 15f * ratioWidth;
        float startY = 25f * ratioHeight;

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        drawTextBottomLeft(canvas, startX, startY, 0f, 0f, context.getString(R.string.label_speed_and_unit_graph), textPaint);
    }

    /**
     * Labels j = 0, 500, ..., 3000 as j / 1000, giving "0" to "3" in steps of 0.5, each under its
     * vertical grid line at virtual y 200.
     */
    private void drawGraphAxisLabelX(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 60f * ratioWidth;
        float startY = 200f * ratioHeight;
        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;

        for( int i = 0, j = X_AXIS_MIN_VALUE; j < X_AXIS_MAX_VALUE; i ++, j ++ ) {
            if( j >= 0 && j % X_AXIS_LABEL_DELTA_VALUE == 0) {
                float labelValue = j / 1000.0f;
                drawTextOnYLineTop(canvas, startX + i * deltaX, startY, 0f, 0f, TIME_FORMAT.format(labelValue), textPaint);
            }
        }
    }

    /**
     * Writes the time caption at the right end of the X label row, at virtual (362, 200).
     */
    private void drawGraphUnitLabelX(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 362f * ratioWidth;
        float startY = 200f * ratioHeight;

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        drawTextTopRight(canvas, startX, startY, 0f, 0f, context.getString(R.string.label_time_and_unit_graph), textPaint);
    }

    /**
     * Draws three background images, each bottom-aligned to virtual y 161.5 with left edges at
     * 54.5, 138.5 and 235.5. Each is sized at its intrinsic size times graphImgScale, so the
     * images keep their proportions while the grid stretches with ratioWidth and ratioHeight. They
     * are not clipped to graphRect.
     */
    private void drawGraphImage(Context context, Canvas canvas) {
        int startX = (int) (54.5f * ratioWidth);
        int startY = (int) (161.5f * ratioHeight);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.img_bg_graph_1);
        int width = (int) (drawable.getIntrinsicWidth() * graphImgScale);
        int height = (int) (drawable.getIntrinsicHeight() * graphImgScale);
        drawable.setBounds(startX, startY - height, startX + width, startY);
        drawable.draw(canvas);

        startX = (int) (138.5f * ratioWidth);
        startY = (int) (161.5f * ratioHeight);
        drawable = ContextCompat.getDrawable(context, R.drawable.img_bg_graph_2);
        width = (int) (drawable.getIntrinsicWidth() * graphImgScale);
        height = (int) (drawable.getIntrinsicHeight() * graphImgScale);
        drawable.setBounds(startX, startY - height, startX + width, startY);
        drawable.draw(canvas);

        startX = (int) (235.5f * ratioWidth);
        startY = (int) (161.5f * ratioHeight);
        drawable = ContextCompat.getDrawable(context, R.drawable.img_bg_graph_3);
        width = (int) (drawable.getIntrinsicWidth() * graphImgScale);
        height = (int) (drawable.getIntrinsicHeight() * graphImgScale);
        drawable.setBounds(startX, startY - height, startX + width, startY);
        drawable.draw(canvas);
    }

    /**
     * Draws the red cursor across the plot height at timelineUs on the data's X scale, e.g. 1500
     * gives virtual x 60 + 1600 × 285/3400 ≈ 194.1; its stroke width follows the view scale.
     */
    private void drawGraphTimeLine(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        timeLinePaint.setStrokeWidth(2 * ratio);
        /** 縦線を描画 */
        float startVerticalLineX = 60f * ratioWidth;
        float startVerticalLineY = 190f * ratioHeight;
        float endVerticalLineX = 60f * ratioWidth;
        float endVerticalLineY = 25f * ratioHeight;
        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;
        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;

        canvas.drawLine(startVerticalLineX + (timelineUs - X_AXIS_MIN_VALUE) * deltaX
                , startVerticalLineY
                , endVerticalLineX + (timelineUs - X_AXIS_MIN_VALUE) * deltaX
                , endVerticalLineY
                , timeLinePaint);
    }

    /**
     * Left empty: drawing reads yDataArray directly.
     */
    @Override
    void onUpdateDataList() {

    }

    /**
     * Stores the array by reference and redraws; getYDataWithTime reads the same array.
     */
    public void setYDataArray(double[] yDataArray) {
        this.yDataArray = yDataArray;
        graphView.invalidate();
    }

    /**
     * 指定した時間のYデータを取得します。
     */
    public double getYDataWithTime(int timeUs) {
        // Returns 0 while no data is set.
        if(yDataArray != null) {
            // timeUs is used directly as an index, clamped to 0 through min(600, length) − 1. For
            // example, length 300 with 450 gives index 299, and length 1000 with 800 gives 599. An
            // empty array still yields index 0, so the array must hold at least one value.
            timeUs = Math.max(0, Math.min(timeUs
                    , Math.min(600, yDataArray.length) -1));

            return yDataArray[timeUs];
        }

        return 0;
    }
}
