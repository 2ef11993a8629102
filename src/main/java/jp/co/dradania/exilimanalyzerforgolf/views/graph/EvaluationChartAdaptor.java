/*
 * Draws a five-axis radar chart with a total score inside a GraphView. Each onDraw scales a 350 x
 * 300 virtual layout to the real view size and derives the chart centre and radius. It then paints
 * the grid, the axis labels, the data polygon and the score, in that order, so each later layer
 * sits on top. The labels are rendered through drawCacheTextView into bitmaps, so
 * setDrawCacheTextView must be called before the first draw. setDataArray invalidates the bound
 * GraphView, so the adaptor must first be attached through GraphView.setGraphAdaptor.
 */
package jp.co.dradania.exilimanalyzerforgolf.views.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.R;

public class EvaluationChartAdaptor extends GraphView.GraphAdaptor {

    // 基本パラメータ：
    private static final int NUMBER_OF_POINTS = 5;
    private static final int MIN_VALUE = 0;
    /**
     * The value that reaches the outer pentagon: getX/getY scale by value / MAX_VALUE, so 20 lands
     * on the outer ring and 10 lands halfway to the centre.
     */
    private static final int MAX_VALUE = 20;

    private static final int LINE_COLOR = 0xFFFFF100;
    private static final int LINE_BACKGROUND_COLOR = 0x7FFFF100;

    private static final int FRAME_COLOR = 0x00000000;
    private static final int BORDER_COLOR = 0x0FFFFFFFF;

    // 基本定数
    private static final float VIRTUAL_WIDTH = 350;
    /**
     * Every position below is written in this virtual space and multiplied by ratioWidth or
     * ratioHeight. On a 700 x 600 view both ratios are 2.
     */
    private static final float VIRTUAL_HEIGHT = 300;

    // データ
    private int[] dataArray;

    // 基本設定
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * The angle between neighbouring axes, 360 / 5 = 72 degrees.
     */
    private int deltaDegree;
    private RectF graphRect;
    private float ratioWidth;
    private float ratioHeight;
    /**
     * Renders label text off-screen into bitmaps. getDrawTextCache dereferences it without a null
     * check.
     */
    private TextView drawCacheTextView;

    /**
     * Paints and paths are kept across draws and reset at the start of each use, so no settings
     * carry over from the previous frame.
     */
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path linePath = new Path();
    private Paint lineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path backgroundPath = new Path();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDrawCacheTextView(TextView drawCacheTextView) {
        this.drawCacheTextView = drawCacheTextView;
    }

    public EvaluationChartAdaptor() {
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    void onDraw(Context context, Canvas canvas, int width, int height) {
        // Recomputed on every draw, so a size change takes effect on the next frame without any
        // other hook.
        ratioWidth = width / VIRTUAL_WIDTH;
        ratioHeight = height / VIRTUAL_HEIGHT;
        // The plot area spans virtual (75,45) to (285,255), a 210 x 210 square whose centre is
        // (180,150).
        graphRect = new RectF(ratioWidth * 75, ratioHeight * 45, ratioWidth * 285, ratioHeight * 255);

        // Must run after graphRect is set, because setupParameter reads its centre.
        setupParameter();

        drawGraphBackground(context, canvas);
        drawGraphLabel(context, canvas);
        drawGraphChart(context, canvas);
        drawGraphScore(context, canvas);
    }


    /**
     * This adaptor takes its data through setDataArray rather than dataList, so the hook has
     * nothing to do.
     */
    @Override
    void onUpdateDataList() {

    }


    /*
    基本パラメータを計算する。
     */
    private void setupParameter() {
        deltaDegree = 360 / NUMBER_OF_POINTS;
        centerX = graphRect.centerX();
        centerY = graphRect.centerY();
        // The radius scales with the width ratio only. When 105 * ratioHeight < 100 * ratioWidth,
        // the top and bottom of the pentagon pass beyond graphRect and are clipped.
        radius = ratioWidth * 100;
    }

    /*
    点の x 軸対応の座標を取得する。
     */
    private float getX(int pointDivision, int value) {
        // The angle is 72 * index - 90, so axis 0 points straight up and later axes go clockwise.
        // For example, index 1 with value 20 gives -18 degrees, cos = 0.951, so x = centerX +
        // 0.951 * radius, rounded to a whole pixel.
        return Math.round(Math.cos(Math.toRadians(deltaDegree * pointDivision - 90)) * value / (float) MAX_VALUE * radius + centerX);
    }

    /*
    点の y 軸対応の座標を取得する。
     */
    private float getY(int pointDivision, int value) {
        // Screen y grows downward, so sin(-90) = -1 puts axis 0 above the centre. For example,
        // index 0 with value 10 gives centerY - radius / 2.
        return Math.round(Math.sin(Math.toRadians(deltaDegree * pointDivision - 90)) * value / (float) MAX_VALUE * radius + centerY);
    }

    /*
    グラフの背景を描画する。
     */
    private void drawGraphBackground(Context context, Canvas canvas) {
        canvas.save();
        // The clip keeps the grid inside graphRect until restore.
        canvas.clipRect(graphRect);
        // The mean of the two scale factors keeps stroke widths in proportion on views that are
        // not 350:300.
        float ratio = (ratioWidth + ratioHeight) / 2;
        backgroundPaint.reset();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(FRAME_COLOR);
        backgroundPaint.setStyle(Paint.Style.FILL);

        //最大値でグラフの背景を描画する。
        backgroundPath.reset();
        // The path starts at the last vertex and then visits axes 0 to 4. It ends back at axis 4,
        // so the pentagon is closed without calling close().
        backgroundPath.moveTo(getX(NUMBER_OF_POINTS - 1, MAX_VALUE), getY(NUMBER_OF_POINTS - 1, MAX_VALUE));
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            backgroundPath.lineTo(getX(i, MAX_VALUE), getY(i, MAX_VALUE));
        }
        canvas.drawPath(backgroundPath, backgroundPaint);

        // 線の設定です。
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStrokeWidth(1.5f * ratio);

        //最大値での背景マトリックスを描画する。
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            // The spokes run from the centre to each outer vertex. drawLine always strokes, so the
            // FILL style set above does not matter here.
            canvas.drawLine(centerX, centerY, getX(i, MAX_VALUE), getY(i, MAX_VALUE), backgroundPaint);
        }
        // Switching to STROKE lets the same outer path, already filled, be drawn again as an
        // outline.
        backgroundPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(backgroundPath, backgroundPaint);

        //75%の背景マトリックスを描画する。
        backgroundPath.reset();
        // Multiplying before the integer division keeps the ring values exact: 20 * 3 / 4 = 15.
        // The rings below use 10 and 5 in the same way.
        backgroundPath.moveTo(getX(NUMBER_OF_POINTS - 1, MAX_VALUE * 3 / 4), getY(NUMBER_OF_POINTS - 1, MAX_VALUE * 3 / 4));
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            backgroundPath.lineTo(getX(i, MAX_VALUE * 3 / 4), getY(i, MAX_VALUE * 3 / 4));
        }
        canvas.drawPath(backgroundPath, backgroundPaint);

        //50%の背景マトリックスを描画する。
        backgroundPath.reset();
        backgroundPath.moveTo(getX(NUMBER_OF_POINTS - 1, MAX_VALUE * 2 / 4), getY(NUMBER_OF_POINTS - 1, MAX_VALUE * 2 / 4));
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            backgroundPath.lineTo(getX(i, MAX_VALUE * 2 / 4), getY(i, MAX_VALUE * 2 / 4));
        }
        canvas.drawPath(backgroundPath, backgroundPaint);

        //25%の背景マトリックスを描画する。
        backgroundPath.reset();
        backgroundPath.moveTo(getX(NUMBER_OF_POINTS - 1, MAX_VALUE * 1 / 4), getY(NUMBER_OF_POINTS - 1, MAX_VALUE * 1 / 4));
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            backgroundPath.lineTo(getX(i, MAX_VALUE * 1 / 4), getY(i, MAX_VALUE * 1 / 4));
        }
        canvas.drawPath(backgroundPath, backgroundPaint);
        canvas.restore();
    }

    /*
    グラフを描きます。
     */
    private void drawGraphChart(Context context, Canvas canvas) {
        // Only null or empty data is rejected here. The loop below reads indexes 0 to 4, so a
        // non-empty array needs at least five entries.
        if (dataArray == null || dataArray.length <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(graphRect);
        float ratio = (ratioWidth + ratioHeight) / 2;

        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.5f * ratio);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(LINE_COLOR);

        lineBackgroundPaint.reset();
        lineBackgroundPaint.setAntiAlias(true);
        lineBackgroundPaint.setStyle(Paint.Style.FILL);
        lineBackgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        lineBackgroundPaint.setColor(LINE_BACKGROUND_COLOR);

        // 接続線を描画します。
        linePath.reset();
        linePath.moveTo(getX(0, dataArray[0]), getY(0, dataArray[0]));
        // Starting at axis 0 and ending back at it draws each of the five edges exactly once.
        for (int i = 0; i < NUMBER_OF_POINTS; i++) {
            // Visits axes 1, 2, 3, 4 and then 0, closing the polygon back at its start.
            int index = (i + 1) % NUMBER_OF_POINTS;
            linePath.lineTo(getX(index, dataArray[index]), getY(index, dataArray[index]));
        }
        // The translucent fill is drawn first and the outline second, so the line stays on top of
        // the fill.
        canvas.drawPath(linePath, lineBackgroundPaint);
        canvas.drawPath(linePath, linePaint);
        canvas.restore();
    }

    /*
    グラフのラベルを描画する。
     */
    private void drawGraphLabel(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = ratio * 15;
        // TextView.setTextSize(float) takes scaled pixels. Dividing by the screen density makes
        // the rendered label roughly ratio * 15 pixels at the default font scale.
        float density = context.getResources().getDisplayMetrics().density;
        textSize = textSize / density;
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        float drawX;
        float drawY;

        // 上のラベルを描画する。
        Bitmap scoreBitmap = getDrawTextCache(String.format(Locale.JAPAN, context.getString(R.string.label_speed)), textSize);
        if (scoreBitmap != null) {
            // Centred horizontally on virtual x = 180, the chart's vertical axis, just above
            // graphRect.
            drawX = ratioWidth * 180 - scoreBitmap.getWidth() / 2;
            drawY = ratioHeight * 42 - scoreBitmap.getHeight() / 2;
            canvas.drawBitmap(scoreBitmap, drawX, drawY, textPaint);
        }

        //左のラベルを描画する。
        scoreBitmap = getDrawTextCache(String.format(Locale.JAPAN, context.getString(R.string.label_longitudinal_rotation_angle)), textSize);
        if (scoreBitmap != null) {
            // The label is right-aligned so it ends at x = 82, beside the plot's left edge, level
            // with the upper side vertices.
            drawX = ratioWidth * 82 - scoreBitmap.getWidth();
            drawY = ratioHeight * 116 - scoreBitmap.getHeight() / 2;
            canvas.drawBitmap(scoreBitmap, drawX, drawY, textPaint);
        }

        //右のラベルを描画する。
        scoreBitmap = getDrawTextCache(String.format(Locale.JAPAN, context.getString(R.string.label_time)), textSize);
        if (scoreBitmap != null) {
            // The label is left-aligned so it starts at x = 280, mirroring the left label.
            drawX = ratioWidth * 280;
            drawY = ratioHeight * 116 - scoreBitmap.getHeight() / 2;
            canvas.drawBitmap(scoreBitmap, drawX, drawY, textPaint);
        }

        // 左下のラベルを描画する。
        scoreBitmap = getDrawTextCache(String.format(Locale.JAPAN, context.getString(R.string.label_top_angle)), textSize);
        if (scoreBitmap != null) {
            drawX = ratioWidth * 130 - scoreBitmap.getWidth();
            drawY = ratioHeight * 240 - scoreBitmap.getHeight() / 2;
            canvas.drawBitmap(scoreBitmap, drawX, drawY, textPaint);
        }

        //右下のラベルを描画する。
        scoreBitmap = getDrawTextCache(String.format(Locale.JAPAN, context.getString(R.string.label_rhythm)), textSize);
        if (scoreBitmap != null) {
            drawX = ratioWidth * 230;
            drawY = ratioHeight * 240 - scoreBitmap.getHeight() / 2;
            canvas.drawBitmap(scoreBitmap, drawX, drawY, textPaint);
        }
    }

    /*
    テキストを TextView で描画し、そのビットマップを取得する。
     */
    private Bitmap getDrawTextCache(String drawString, float textSize) {
        drawCacheTextView.setTextSize(textSize);
        drawCacheTextView.setText(drawString);
        // UNSPECIFIED measure specs let the TextView take its natural text size. The layout call
        // then gives it those bounds so it can draw without being attached to a window.
        drawCacheTextView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        drawCacheTextView.layout(0, 0,
                drawCacheTextView.getMeasuredWidth(),
                drawCacheTextView.getMeasuredHeight());
        drawCacheTextView.setDrawingCacheEnabled(true);
        drawCacheTextView.buildDrawingCache();
        Bitmap bmp = drawCacheTextView.getDrawingCache();
        Bitmap bitmap;
        if (bmp != null) {
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();
            // The cache is turned off after each label, so the next call builds a fresh bitmap for
            // the new text.
            drawCacheTextView.setDrawingCacheEnabled(false);
        } else {
            drawCacheTextView.requestLayout();
            // With no cache bitmap the call retries itself with no retry limit, so it recurses
            // until buildDrawingCache yields one.
            bitmap = getDrawTextCache(drawString, textSize);
        }
        return bitmap;
    }


    /*
    描画スコアです。
     */
    private void drawGraphScore(Context context, Canvas canvas) {
        // The score is drawn straight onto the canvas with textPaint. Unlike the labels, its sizes
        // are pixels with no density division.
        float ratio = (ratioWidth + ratioHeight) / 2;
        float textSize = ratio * 15;

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        float centerX = ratioWidth * 175;
        float centerY = ratioHeight * 120;

        // 合計得点を描く
        drawTextCenter(canvas, centerX, centerY, 0,
                0, String.format(Locale.JAPAN, context.getResources().getString(R.string.label_total_score)), textPaint);
        // データが存在する場合、データを評価します。
        String scoreText = "0";
        // A sixth element, at index 5, holds the total score. A shorter or null array shows "0".
        if (dataArray != null && dataArray.length > NUMBER_OF_POINTS) {
            scoreText = String.valueOf(dataArray[NUMBER_OF_POINTS]);
        }

        centerY = ratioHeight * 150;
        textPaint.setTextSize(ratio * 40);
        drawTextCenter(canvas, centerX, centerY, 0,
                0, scoreText, textPaint);

        // The width is measured while the paint is still at the large score size. Moving right by
        // half that width plus a 5 * ratio gap places the unit text after the digits.
        centerX += textPaint.measureText(scoreText) / 2 + 5 * ratio;
        // The small unit text is shifted down 8 * ratio so it sits nearer the baseline of the
        // large digits.
        centerY += 8 * ratio;
        textPaint.setTextSize(ratio * 15);
        drawTextCenter(canvas, centerX, centerY, 0,
                0, String.format(Locale.JAPAN, "点"), textPaint);
    }

    /*
    データ配列を設定します。
     */
    public void setDataArray(int[] dataArray) {
        this.dataArray = dataArray;
        // graphView is set only by bindGraphView, so calling this before the adaptor is attached
        // throws a NullPointerException.
        graphView.invalidate();
    }

}
