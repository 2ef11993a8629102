/*
 * Draws a line chart of up to ten samples, scaling a fixed 350 by 240 virtual layout to the view's
 * width and height on every onDraw. onDraw rebuilds the plot rectangle and then paints four layers
 * in order: the grid, the data line with its gradient fill, the X labels and the Y labels, so
 * later layers sit on top. Data arrives through setyDataArray and is read only while drawing. The
 * type passed to the constructor picks the colour, a vertical scale factor and the Y label format.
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

import java.text.DecimalFormat;

import jp.co.dradania.exilimanalyzerforgolf.R;

public class RotationSpeedChangeChartAdapter extends GraphView.GraphAdaptor {

    /**
     * Only GRAPH_TYPE_SPEED selects the blue paints and plain-number Y labels; any other value,
     * GRAPH_TYPE_TIME included, gets magenta and Y labels divided by 2000, while the doubled
     * vertical scale in drawGraphLine applies to GRAPH_TYPE_TIME alone.
     */
    public static final int GRAPH_TYPE_SPEED = 1;
    public static final int GRAPH_TYPE_TIME = 2;

    /**
     * Axis ranges are in data units: X runs 0 to 1100 with a grid line and label every 100, and Y
     * runs 0 to 1000 with a grid line every 500. Each range is spread over a fixed virtual span,
     * 285 wide and 165 high.
     */
    private static final int X_AXIS_LABEL_DELTA_VALUE = 100;
    private static final int X_AXIS_MAX_VALUE = 1100;
    private static final int X_AXIS_MIN_VALUE = 0;
    private static final int Y_AXIS_DELTA_VALUE = 500;
    private static final int Y_AXIS_MAX_VALUE = 1000;
    private static final int Y_AXIS_MIN_VALUE = 0;
    private static final int Y_AXIS_VALUE_OFFSET = 0;

    /**
     * Both formats print at most two decimals and drop trailing zeros, so 0.25 shows as "0.25",
     * 0.5 as "0.5" and 10 as "10".
     */
    private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.##");
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat("0.##");

    /**
     * Pixels per virtual unit, recomputed in onDraw; every draw helper multiplies its virtual
     * coordinates by these, so the helpers must run after they are set.
     */
    private float ratioWidth;
    private float ratioHeight;
    /**
     * Plotted values, one per X label position; while null, no line or dots are drawn.
     */
    private double[] yDataArray;
    private Paint textPaint;
    private Paint circlePaint;
    private Paint linePaint;
    private Path linePath;
    private Paint lineBackgroundPaint;
    private Path lineBackgroundPath;
    private int graphType;
    private RectF graphRect;
    private RectF graphBackgroundRect;
    private Paint backgroundPaint;

    public RotationSpeedChangeChartAdapter(int type){
        graphType = type;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePath = new Path();
        lineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineBackgroundPath = new Path();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor((graphType == GRAPH_TYPE_SPEED) ? Color.rgb(0, 191, 255) : Color.rgb(255, 0, 138));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Virtual canvas size that all hard-coded coordinates refer to; e.g. a 700 by 480 view gives
     * ratioWidth 2 and ratioHeight 2.
     */
    private static final float VIRTUAL_HEIGHT = 240f;
    private static final float VIRTUAL_WIDTH = 350f;

    @Override
    void onDraw(Context context, Canvas canvas, int width, int height) {
        // A 1050 by 240 view gives ratioWidth 3 and ratioHeight 1, so the plot area spans 180 to
        // 1005 px across and 20 to 195 px down.
        ratioWidth = width / VIRTUAL_WIDTH;
        ratioHeight = height / VIRTUAL_HEIGHT;

        // graphRect is the clip for the grid and the data; graphBackgroundRect is an identical
        // rectangle that the gradient fills once the curve's clip is applied.
        graphRect = new RectF(60f * ratioWidth, 20f * ratioHeight, 335f * ratioWidth, 195f * ratioHeight);
        graphBackgroundRect = new RectF(60f * ratioWidth, 20f * ratioHeight, 335f * ratioWidth, 195f * ratioHeight);

        drawGraphBackground(context, canvas);
        drawGraphLine(context, canvas);
        drawGraphAxisLabelX(context, canvas);
        drawGraphAxisLabelY(context, canvas);
    }

    /**
     * Grey grid lines are clipped to graphRect; save and restore keep that clip from affecting the
     * label helpers, which draw outside it.
     */
    private void drawGraphBackground(Context context, Canvas canvas) {
        canvas.save();
        canvas.clipRect(graphRect);

        float ratio = (ratioWidth + ratioHeight) / 2;
        backgroundPaint.reset();
        backgroundPaint.setColor(Color.rgb(153, 153, 153));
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

        // The loop visits every unit but draws only at multiples of 500, so deltaY of 165/1000 =
        // 0.165 gives lines at values 0, 500 and 1000, i.e. virtual y 190, 107.5 and 25.
        for( int i = 0; i <= yDataCount; i ++ ) {
            if( i % Y_AXIS_DELTA_VALUE == 0) {
                canvas.drawLine(startHorizontalLineX
                        , startHorizontalLineY - i * deltaY
                        , endHorizontalLineX
                        , endHorizontalLineY - i * deltaY
                        , backgroundPaint);
            }
        }
        /** 縦線を描画 */
        float startVerticalLineX = 55f * ratioWidth;
        float startVerticalLineY = 190f * ratioHeight;
        float endVerticalLineX = 55f * ratioWidth;
        float endVerticalLineY = 25f * ratioHeight;
        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;
        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;

        // j counts data units from X_AXIS_MIN_VALUE and i counts steps from the left edge; with a
        // minimum of 0 they stay equal. Lines fall at j = 0, 100, ..., 1000, e.g. j = 400 sits at
        // virtual x 55 + 400 × 285/1100 ≈ 158.6.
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
     * Plots yDataArray[k] at X value 100 × (k + 1), so at most ten values (X 100 to 1000) are used
     * and later ones are ignored. Height is the value times 0.165 virtual units, doubled for
     * GRAPH_TYPE_TIME: a time value of 250 lands on the 500 grid line, whose label reads 0.25.
     */
    private void drawGraphLine(Context context, Canvas canvas) {
        // With no data set, only the grid and labels appear.
        if(yDataArray == null) return;

        canvas.save();
        canvas.clipRect(graphRect);

        float ratio = (ratioWidth + ratioHeight) / 2;
        float startX = 55f * ratioWidth;
        float endX = 335f * ratioWidth;
        float startY = 190f * ratioHeight;
        float endY = 25f * ratioHeight;

        // スピードの縦軸描画幅
        float widthDataY = 165f * ratioHeight;
        // スピードの縦軸点数
        int yDataCount = Y_AXIS_MAX_VALUE - Y_AXIS_MIN_VALUE;
        // スピードの縦軸点間の距離
        float deltaY = widthDataY / yDataCount * ((graphType == GRAPH_TYPE_TIME) ? 2f : 1f);

        // 時間の横軸描画幅
        float widthX = 285f * ratioWidth;
        // 時間の横軸点数
        int xDataCount = X_AXIS_MAX_VALUE - X_AXIS_MIN_VALUE;
        // 時間の横軸点間の距離
        float deltaX = widthX / xDataCount;

        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor((graphType == GRAPH_TYPE_SPEED) ? Color.rgb(0, 191, 255) : Color.rgb(255, 0, 138));
        linePaint.setStrokeWidth(2 * ratio);

        lineBackgroundPaint.reset();
        lineBackgroundPaint.setAntiAlias(true);
        lineBackgroundPaint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically from transparent at the baseline to opaque at virtual y 25,
        // so the fill fades toward the X axis; both ends share one x, so x has no effect.
        final float centerX = startX + deltaX / 2.0f;
        LinearGradient grad = new LinearGradient(
                centerX, startY, centerX, endY
                , (graphType == GRAPH_TYPE_SPEED) ? Color.argb(0, 0, 191, 255) : Color.argb(0, 255, 0, 138)
                , (graphType == GRAPH_TYPE_SPEED) ? Color.argb(255, 0, 191, 255) : Color.argb(255, 255, 0, 138)
                , Shader.TileMode.CLAMP);
        lineBackgroundPaint.setShader(grad);

        linePath.reset();
        lineBackgroundPath.reset();
        // yDataArrayIndex counts placed points; backgroundEndX starts at the plot's right edge, so
        // a single point still closes the fill down to the baseline there.
        int yDataArrayIndex = 0;
        float backgroundEndX = endX;
        for( int i = 0, j = X_AXIS_MIN_VALUE; j < X_AXIS_MAX_VALUE; i ++, j ++ ) {
            // Stops once every value has a point; for an empty array this happens before any point
            // is placed.
            if ((yDataArrayIndex > yDataArray.length - 1)) {
                break;
            }
            // X value 0 carries no data point; the first sample goes at 100.
            if (j < 100) {
                continue;
            }
            if (j % X_AXIS_LABEL_DELTA_VALUE == 0) {
                // Each sample gets a dot whose radius comes from a dimension resource and is not
                // multiplied by ratio.
                canvas.drawCircle(startX + i * deltaX
                        , startY - (float) (yDataArray[yDataArrayIndex] + Y_AXIS_VALUE_OFFSET) * deltaY
                        , context.getResources().getDimension(R.dimen.mt_circle_radius)
                        , circlePaint);
                // The first point starts the line and also starts the fill path on the baseline
                // beneath it, so the fill outline runs baseline, points, baseline.
                if (yDataArrayIndex == 0) {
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
                yDataArrayIndex++;
            }
        }
        // Closes the fill back down to the baseline under the last point.
        lineBackgroundPath.lineTo(backgroundEndX, startY);
        // Filling the whole rectangle through this clip paints the gradient only under the curve;
        // stroking the line afterwards keeps it above the fill.
        canvas.clipPath(lineBackgroundPath, Region.Op.INTERSECT);
        canvas.drawRect(graphBackgroundRect, lineBackgroundPaint);
        canvas.drawPath(linePath, linePaint);

        canvas.restore();
    }

    /**
     * Writes Y labels at 0, 500 and 1000 at the grid-line heights. For GRAPH_TYPE_SPEED a label is
     * the raw unit, e.g. "500"; otherwise it is the unit divided by 2000, giving "0", "0.25" and
     * "0.5".
     */
    private void drawGraphAxisLabelY(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 50f * ratioWidth;
        float startY = 190f * ratioHeight;
        // スピードの縦軸描画幅
        float widthY = 165f * ratioHeight;

        // textPaint is shared with the X labels, so each label helper resets and reconfigures it.
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        // スピードの縦軸点数
        int yDataCount = Y_AXIS_MAX_VALUE - Y_AXIS_MIN_VALUE;
        // スピードの縦軸点間の距離
        float deltaY = widthY / yDataCount;

        for( int i = 0; i <= yDataCount; i ++ ) {
            long labelValue = i + Y_AXIS_MIN_VALUE + Y_AXIS_VALUE_OFFSET;
            if (i % Y_AXIS_DELTA_VALUE == 0) {

                    drawTextOnXLineRight(canvas, startX, startY - i * deltaY, 0f, 0f, SPEED_FORMAT.format((graphType == GRAPH_TYPE_SPEED) ? (double) labelValue : ((float) labelValue / 2000.0f)), textPaint);

            }
        }
    }

    /**
     * Labels X values 100 to 1000 as 1 to 10, one per possible data point, each at that point's x
     * and at virtual y 200 below the plot.
     */
    private void drawGraphAxisLabelX(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = 12 * ratio;
        float startX = 55f * ratioWidth;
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
            if( j >= 100 && j % X_AXIS_LABEL_DELTA_VALUE == 0) {
                float labelValue = j / 100.0f;
                drawTextOnYLineTop(canvas, startX + i * deltaX, startY, 0f, 0f, TIME_FORMAT.format(labelValue), textPaint);
            }
        }
    }

    /**
     * Left empty: drawing reads yDataArray directly.
     */
    @Override
    void onUpdateDataList() {

    }


    /**
     * Stores the array by reference; it is read on the next onDraw.
     */
    public void setyDataArray(double[] yData) {
        this.yDataArray = yData;
    }
}
