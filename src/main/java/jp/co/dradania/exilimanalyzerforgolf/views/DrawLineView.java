/*
 * Draws an overlay of shapes on top of a frame and lets the user add, select, reshape and remove
 * them by touch. The shapes are straight lines, circles, freehand curves and angle triangles. All
 * shape state lives in one WWGraphEntity: the shape list, the selected shape, the touch-down point
 * and the drag-started flag. onTouch feeds finger positions into that object, and drawLineGraph
 * paints it. The same painting routine serves onDraw and the off-screen bitmap exports, so
 * exported images match the screen, selection handles included. Shapes can be saved to and loaded
 * from a string, rescaled by a width ratio, rotated or mirrored. Preset guide lines and a
 * three-row rotation readout from an Angle3D can also be added.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.dradania.box3dtool.Box3DTool;
import jp.co.dradania.exilimanalyzerforgolf.entity.GraphEntity;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWEntitiy;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphEntity;
import jp.co.dradania.exilimanalyzerforgolf.util.Angle3DUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;

public class DrawLineView extends View implements View.OnTouchListener {

    /**
     * Created in init on the constructing thread, so the deselect task posted through it runs on
     * that thread's looper.
     */
    private Handler handler;
    /**
     * The pending deselect task, or null when none is pending; ACTION_DOWN removes it so a
     * selection survives a new touch.
     */
    private Runnable runnable;
    /**
     * Upper bound on the shape list size; canDrawLines checks it for presets, and onTouch checks
     * it before creating a touch-drawn shape.
     */
    private final int GRAPH_COUNT_MAX = 30;

    /**
     * Pixels a finger must move from the down point on either axis before the gesture counts as a
     * drag; shorter gestures end as taps that select a shape.
     */
    private final int MIN_MOVE_PX = 30;

    /**
     * Shared by every shape type, so each draw case sets its own stroke width, style and colour
     * first; settings a case does not reset, such as the round join and cap set for curves, carry
     * over to later shapes.
     */
    private Paint mPaint;
    /**
     * Right-aligned label text of the rotation readout; its size is recomputed from the view width
     * in setVideoRotatePaintTextSize.
     */
    private Paint rotatePaint1;
    /**
     * Left-aligned value text of the rotation readout, sized 20 px larger than the labels.
     */
    private Paint rotatePaint2;

    /**
     * Holds the shape list, the current selection, the down point and the drawInit flag that
     * onTouch, drawLineGraph and the public editing methods all read and write.
     */
    private WWGraphEntity mGraphEntity;

    public enum DrawStatus {
        draw_line, draw_circle, draw_curve, draw_triangle
    }

    /**
     * Used only for shapes created by touch after it is set; preset guide lines take their colours
     * from DefaultValues.
     */
    private int drawColor = Color.parseColor("#E62E25");
    private DrawStatus drawStatus = DrawStatus.draw_line;

    /**
     * Replaced by a fresh bitmap on every export call; callers receive the same object that is
     * stored here.
     */
    private Bitmap drawBitmap;
    /**
     * False until setDrawAble(true); while false, onTouch ignores the gesture and defers to
     * View.onTouchEvent.
     */
    private boolean drawAble;

    /**
     * X position where labels end and values begin, derived from the view width together with
     * angelTextMarginY.
     */
    private int angelTextStartX;
    private int angelTextMarginY;
    /**
     * Width used for the last text-size computation; it starts at 0, so the first draw with a
     * nonzero width computes the sizes.
     */
    private int lastWidth;
    /**
     * Null means no rotation readout is drawn.
     */
    private Angle3DUtil.Angle3D angle3D;
    /**
     * Compared in drawRotateInfo to choose an extra rounding step; it defaults to 0 until set.
     */
    private int subject_area;

    public void setSubject_area(int subject_area){
        this.subject_area = subject_area;
    }

    public DrawLineView(Context context) {
        super(context);
        init();
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the view as its own touch listener and prepares the three paints; the text sizes 50 and
     * 70 hold until the first readout draw replaces them.
     */
    private void init() {
        handler = new Handler();
        this.setOnTouchListener(this);
        mPaint = new Paint();
        mPaint.setTextSize(30);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mGraphEntity = new WWGraphEntity();

        rotatePaint1 = new Paint();
        rotatePaint1.setAntiAlias(true);
        rotatePaint1.setColor(Color.WHITE);
        rotatePaint1.setTextSize(50);
        rotatePaint1.setTextAlign(Paint.Align.RIGHT);

        rotatePaint2 = new Paint();
        rotatePaint2.setAntiAlias(true);
        rotatePaint2.setColor(Color.WHITE);
        rotatePaint2.setTextSize(70);
        rotatePaint2.setTextAlign(Paint.Align.LEFT);

    }

    public void setDrawAble(boolean _drawAble) {
        this.drawAble = _drawAble;
    }

    /**
     * Parses saved shapes, then scales them by the current width over the width they were saved
     * at. For example, data saved at 720 px and shown at 1080 px gives f = 1.5. Before layout
     * getWidth() is 0, so f is 0.0. _initWidth must be nonzero, because 0 makes f infinite or NaN.
     */
    public void setDrawGraphStringData(String _stringData, int _initWidth) {
        mGraphEntity.stringDataToGraphEntity(_stringData);
        double f = getWidth() / (double) _initWidth;
        if (f != 1.0) {
            mGraphEntity.resetDataWithF(f);
        }
        invalidate();
    }

    /**
     * Same as the two-argument form, but passes the angle, spacing and mirroring values to the
     * parser before rescaling.
     */
    public void setDrawGraphStringData(String _stringData, int _initWidth, int _angle, float _spaceWidth, float _spaceHeight, boolean _reverse){
        mGraphEntity.stringDataToGraphEntity(_stringData, _angle, _spaceWidth, _spaceHeight, _reverse);
        double f = getWidth() / (double) _initWidth;
        if (f != 1.0) {
            mGraphEntity.resetDataWithF(f);
        }
        invalidate();
    }

    /**
     * Affects only the type of the next shape started by a drag.
     */
    public void setDrawMode(DrawStatus _drawStatus) {
        this.drawStatus = _drawStatus;
    }

    public void setDrawColor(int _drawColor) {
        this.drawColor = _drawColor;
    }

    /**
     * Not the View callback: the caller passes the coming width while getWidth() still returns the
     * old one. For example, 1080 to 720 gives f ≈ 0.667. Nothing is rescaled or redrawn when the
     * widths are equal.
     */
    public void onSizeChanged(int _newWidth) {
        double f = _newWidth / (double) getWidth();
        if (f != 1.0) {
            mGraphEntity.resetDataWithF(f);
            invalidate();
        }
    }

    /**
     * Rotates every shape by the given angle, passing the current view size to WWGraphEntity as a
     * WWEntitiy.
     */
    public void onAngleChanged(int _angel) {
        mGraphEntity.resetDataWithAngle(_angel, new WWEntitiy(getWidth(), getHeight()));
        invalidate();
    }

    /**
     * Mirrors every shape, using the current view size as the reference.
     */
    public void onReversalChanged() {
        mGraphEntity.resetDataWithReversal(new WWEntitiy(getWidth(), getHeight()));
        invalidate();
    }

    public int getGraphWidth() {
        return getWidth();
    }

    public int getGraphHeight() {
        return getHeight();
    }

    /**
     * Removes the selected shape and clears the selection; with nothing selected the list is
     * untouched, but the view still redraws.
     */
    public void deleteNowDrawLine() {
        if (mGraphEntity.curentGraphEntity != null) {
            mGraphEntity.graphEntitiys.remove(mGraphEntity.curentGraphEntity);
            mGraphEntity.curentGraphEntity = null;
        }
        invalidate();
    }

    /**
     * Empties the list and drops the selection; a pending deselect task still runs later and just
     * sets the already-null selection again.
     */
    public void clearAllDrawLines() {
        mGraphEntity.graphEntitiys.clear();
        mGraphEntity.curentGraphEntity = null;
        invalidate();
    }

    /**
     * Serialised form of the shape list; store it with the current width so setDrawGraphStringData
     * can rescale it later.
     */
    public String getDrawdGraphDataString() {
        return mGraphEntity.graphDataToString();
    }

    /**
     * Adds a preset set of coloured guide lines. The set depends on _sceneImage and on whether the
     * video is upright or sideways. Nothing is added if the total would exceed GRAPH_COUNT_MAX. The
     * subject_area parameter hides the field of the same name.
     */
    public void drawHeartGraph(int _angle, int _rotation, boolean _reverse, int _sceneImage, int subject_area)
    {
        boolean enable = false;
        // Scene 56 adds three lines and every other scene is checked for four, even a scene that
        // matches no branch and adds nothing.
        if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_1){
            enable = canDrawLines(3);
        } else{
            enable = canDrawLines(4);
        }
        if (enable)
        {
            // A video angle of 90 or 270, or any value other than 0 and 180, takes the upright
            // branch; 0 and 180 take the sideways branch.
            if (_angle != 0 && _angle != 180)
            { // 縦撮り
                if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_1){
                    // Each row of ls holds one guide line as fractions x1, y1, x2, y2 of the view
                    // size.
                    float[][] ls = new float[3][4];
                    // For scene 56, area 4096 inverts _reverse before rotating, while 8192 passes
                    // it unchanged.
                    if (subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2){
                        ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_V_BACK_RIGHT, _rotation, !_reverse);
                    } else if(subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3){
                        ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_V_BACK_RIGHT, _rotation, (_reverse ? true : false));
                    }

                    // Each preset line is built the same way: the fractions are multiplied by the
                    // view width and height (0.5 on a 1080 px width gives x = 540), the first
                    // point goes into pts[0], and the second is applied through decodeGraphPoints
                    // as if a finger had dragged there.
                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_3);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    // Lines are appended after all are built; later entries draw on top and win
                    // the last-to-first hit test in onTouch.
                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);

                } else if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_2){
                    // Rows 0 to 3 are read, so the rotated table must have at least four rows of
                    // four values.
                    float[][] ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_V_FONT, _rotation, _reverse);

                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    GraphEntity graphEntity4 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p41 = new WWEntitiy((float)getWidth() * ls[3][0], (float)getHeight() * ls[3][1]);
                    WWEntitiy p42 = new WWEntitiy((float)getWidth() * ls[3][2], (float)getHeight() * ls[3][3]);
                    graphEntity4.pts[0] = p41;
                    graphEntity4.decodeGraphPoints(p42.x, p42.y);

                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);
                    mGraphEntity.graphEntitiys.add(graphEntity4);

                } else if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_3) {
                    // Same four-line layout as the previous scene, but built from a different
                    // preset table.
                    float[][] ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_V_FONT_NEARLY, _rotation, _reverse);

                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    GraphEntity graphEntity4 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p41 = new WWEntitiy((float)getWidth() * ls[3][0], (float)getHeight() * ls[3][1]);
                    WWEntitiy p42 = new WWEntitiy((float)getWidth() * ls[3][2], (float)getHeight() * ls[3][3]);
                    graphEntity4.pts[0] = p41;
                    graphEntity4.decodeGraphPoints(p42.x, p42.y);

                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);
                    mGraphEntity.graphEntitiys.add(graphEntity4);
                }
            }
            else
            { // 横撮り
                // Sideways counterpart of the upright branch above; it uses the H tables with the
                // same colours and row order.
                if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_1)
                {
                    float[][] ls = new float[3][4];

                    if (subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2){
                        ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_H_BACK_RIGHT, _rotation, !_reverse);
                    } else if(subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3){
                        ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_H_BACK_RIGHT, _rotation, (_reverse ? true : false));
                    }

                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_3);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);

                }
                else if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_2)
                {
                    // Four lines: the first two in one colour and the last two in another, as in
                    // the upright case.
                    float[][] ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_H_FONT, _rotation, _reverse);

                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    GraphEntity graphEntity4 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p41 = new WWEntitiy((float)getWidth() * ls[3][0], (float)getHeight() * ls[3][1]);
                    WWEntitiy p42 = new WWEntitiy((float)getWidth() * ls[3][2], (float)getHeight() * ls[3][3]);
                    graphEntity4.pts[0] = p41;
                    graphEntity4.decodeGraphPoints(p42.x, p42.y);

                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);
                    mGraphEntity.graphEntitiys.add(graphEntity4);

                } else if (_sceneImage == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_3) {
                    // Sideways version of the third scene; same construction and colour order.
                    float[][] ls = DefaultValues.getRotatedValues(DefaultValues.HEART_VALUE_H_FONT_NEARLY, _rotation, _reverse);

                    GraphEntity graphEntity1 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p11 = new WWEntitiy((float)getWidth() * ls[0][0], (float)getHeight() * ls[0][1]);
                    WWEntitiy p12 = new WWEntitiy((float)getWidth() * ls[0][2], (float)getHeight() * ls[0][3]);
                    graphEntity1.pts[0] = p11;
                    graphEntity1.decodeGraphPoints(p12.x, p12.y);

                    GraphEntity graphEntity2 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_1);
                    WWEntitiy p21 = new WWEntitiy((float)getWidth() * ls[1][0], (float)getHeight() * ls[1][1]);
                    WWEntitiy p22 = new WWEntitiy((float)getWidth() * ls[1][2], (float)getHeight() * ls[1][3]);
                    graphEntity2.pts[0] = p21;
                    graphEntity2.decodeGraphPoints(p22.x, p22.y);

                    GraphEntity graphEntity3 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p31 = new WWEntitiy((float)getWidth() * ls[2][0], (float)getHeight() * ls[2][1]);
                    WWEntitiy p32 = new WWEntitiy((float)getWidth() * ls[2][2], (float)getHeight() * ls[2][3]);
                    graphEntity3.pts[0] = p31;
                    graphEntity3.decodeGraphPoints(p32.x, p32.y);

                    GraphEntity graphEntity4 = new GraphEntity(0, DefaultValues.GRAPH_COLOR_2);
                    WWEntitiy p41 = new WWEntitiy((float)getWidth() * ls[3][0], (float)getHeight() * ls[3][1]);
                    WWEntitiy p42 = new WWEntitiy((float)getWidth() * ls[3][2], (float)getHeight() * ls[3][3]);
                    graphEntity4.pts[0] = p41;
                    graphEntity4.decodeGraphPoints(p42.x, p42.y);

                    mGraphEntity.graphEntitiys.add(graphEntity1);
                    mGraphEntity.graphEntitiys.add(graphEntity2);
                    mGraphEntity.graphEntitiys.add(graphEntity3);
                    mGraphEntity.graphEntitiys.add(graphEntity4);
                }
            }
            // Redraws even when the scene matched no branch.
            invalidate();
        }
    }

    /**
     * True when adding _lineCount shapes keeps the list at or under GRAPH_COUNT_MAX. With 27
     * shapes, adding 3 gives 30 and is allowed, while adding 4 gives 31 and is refused.
     */
    private boolean canDrawLines(int _lineCount) {

        if (mGraphEntity.graphEntitiys.size() + _lineCount > GRAPH_COUNT_MAX) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动删除选中状态
     */
    private void startDeleteSeletedStatus() {
        // After the delay the task clears the selection so its handles disappear, then nulls its
        // own reference so the next ACTION_DOWN has nothing to remove.
        runnable = new Runnable() {

            @Override
            public void run() {
                mGraphEntity.curentGraphEntity = null;
                runnable = null;
                postInvalidate();
            }
        };
        // Selection handles stay visible for 5000 ms after the finger lifts, unless a new touch
        // cancels this task first.
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Renders the shapes, plus any selection handles, into a new transparent ARGB_8888 bitmap at
     * the view size, without the rotation readout. The view must be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap getDrawBitmap() {

        drawBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawLineGraph(canvas);
        return drawBitmap;
    }

    /**
     * Stores the angle without scheduling a redraw, then renders the shapes and the rotation
     * readout into a new bitmap. A null angle keeps the previously stored one, and the readout is
     * skipped if none was ever set.
     */
    public Bitmap getDrawBitmap3DBox(Angle3DUtil.Angle3D _angle3D) {
        drawBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        setVidoeAgnle3D(false, _angle3D);
        Canvas canvas = new Canvas(drawBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawLineGraph(canvas);
        drawRotateInfo(canvas);
        return drawBitmap;
    }

    /**
     * Paints shapes in list order, so later shapes cover earlier ones, then paints white handles
     * on the selected shape.
     */
    private void drawLineGraph(Canvas canvas) {

        for (GraphEntity tmpEntity : mGraphEntity.graphEntitiys) {
            switch (tmpEntity.graphType) {
                // A straight line from pts[0] to pts[1] with radius-4 dots at both ends.
                case 0: {

                    mPaint.setStrokeWidth(8);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(tmpEntity.color);
                    WWEntitiy[] pts = tmpEntity.pts;
                    canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, mPaint);
                    canvas.drawCircle(pts[0].x, pts[0].y, 4, mPaint);
                    canvas.drawCircle(pts[1].x, pts[1].y, 4, mPaint);

                }
                break;
                // An outlined circle centred on pts[2]; the handle section below draws pts[0] and
                // pts[1], not the centre.
                case 1: {

                    mPaint.setStrokeWidth(8);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(tmpEntity.color);
                    canvas.drawCircle(tmpEntity.pts[2].x, tmpEntity.pts[2].y, tmpEntity.circleRadio, mPaint);

                }
                break;
                // A freehand curve drawn as straight segments between consecutive curvePts, with
                // end dots.
                case 2: {

                    mPaint.setStrokeWidth(8);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    mPaint.setColor(tmpEntity.color);
                    Path path = new Path();
                    // Draw curve segment
                    WWEntitiy presentPoint;

                    // Copies the points to an array so the loop pairs each point with its
                    // predecessor.
                    int sizeC = tmpEntity.curvePts.size();
                    WWEntitiy[] pnts = new WWEntitiy[sizeC];
                    for (int i = 0; i < sizeC; i++) {
                        pnts[i] = tmpEntity.curvePts.get(i);
                    }

                    WWEntitiy oldPoint = null;
                    for (int i = 0; i < sizeC; i++) {

                        if (i == 0) {

                            oldPoint = pnts[i];

                        } else {
                            presentPoint = pnts[i];
                            canvas.drawLine(oldPoint.x, oldPoint.y, presentPoint.x, presentPoint.y, mPaint);
                            oldPoint = presentPoint;
                        }
                    }

                    canvas.drawPath(path, mPaint);
                    mPaint.setStyle(Paint.Style.FILL);
                    // Reads the first and last points, so the curve needs at least one point; a
                    // curve created by touch always starts with its down point.
                    canvas.drawCircle(tmpEntity.curvePts.get(0).x, tmpEntity.curvePts.get(0).y, 4, mPaint);
                    canvas.drawCircle(tmpEntity.curvePts.get(sizeC - 1).x, tmpEntity.curvePts.get(sizeC - 1).y, 4, mPaint);

                }
                break;
                // Two arms share the vertex pts[0]. The arc around the vertex starts at lDegree
                // and sweeps tDegree degrees, inside a 100 px square centred on the vertex.
                case 3: {

                    mPaint.setStrokeWidth(8);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(tmpEntity.color);
                    canvas.drawLine(tmpEntity.pts[0].x, tmpEntity.pts[0].y, tmpEntity.pts[1].x,
                            tmpEntity.pts[1].y, mPaint);
                    canvas.drawLine(tmpEntity.pts[0].x, tmpEntity.pts[0].y, tmpEntity.pts[2].x,
                            tmpEntity.pts[2].y, mPaint);
                    canvas.drawCircle(tmpEntity.pts[0].x, tmpEntity.pts[0].y, 4, mPaint);
                    canvas.drawCircle(tmpEntity.pts[1].x, tmpEntity.pts[1].y, 4, mPaint);
                    canvas.drawCircle(tmpEntity.pts[2].x, tmpEntity.pts[2].y, 4, mPaint);
                    mPaint.setStyle(Paint.Style.STROKE);
                    RectF rect = new RectF(tmpEntity.pts[0].x - 50, tmpEntity.pts[0].y - 50, tmpEntity.pts[0].x + 50,
                            tmpEntity.pts[0].y + 50);
                    canvas.drawArc(rect, (float) tmpEntity.lDegree, (float) tmpEntity.tDegree, false, mPaint);

                    mPaint.setStyle(Paint.Style.FILL);
                    // The angle label sits in a radius-33 disc centred 50 px right of the vertex.
                    WWEntitiy ptCircle = new WWEntitiy(tmpEntity.pts[0].x + 50, tmpEntity.pts[0].y);
                    mPaint.setColor(Color.parseColor("#36000000"));
                    canvas.drawCircle(ptCircle.x, ptCircle.y, 33, mPaint);
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStrokeWidth(4);
                    // The number is the magnitude truncated toward zero, so a tDegree of -47.8
                    // shows "47"; the +12 offset lowers the centred text toward the disc's middle.
                    canvas.drawText("" + (int) Math.abs(tmpEntity.tDegree), ptCircle.x, ptCircle.y + 12, mPaint);

                }
                break;
                default:
                    break;
            }

        }

        // draw Control
        if (mGraphEntity.curentGraphEntity != null) {
            // Handles are white radius-15 dots on each shape's control points.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            switch (mGraphEntity.curentGraphEntity.graphType) {
                case 0:
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[0].x, mGraphEntity.curentGraphEntity.pts[0].y, 15,
                            mPaint);
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[1].x, mGraphEntity.curentGraphEntity.pts[1].y, 15,
                            mPaint);
                    break;
                case 1:
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[0].x, mGraphEntity.curentGraphEntity.pts[0].y, 15,
                            mPaint);
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[1].x, mGraphEntity.curentGraphEntity.pts[1].y, 15,
                            mPaint);
                    break;
                case 2:
                    int num = mGraphEntity.curentGraphEntity.curvePts.size();
                    // A curve with a single point gets no handles.
                    if (num > 1) {
                        canvas.drawCircle(mGraphEntity.curentGraphEntity.curvePts.get(0).x,
                                mGraphEntity.curentGraphEntity.curvePts.get(0).y, 15, mPaint);
                        canvas.drawCircle(mGraphEntity.curentGraphEntity.curvePts.get(num - 1).x,
                                mGraphEntity.curentGraphEntity.curvePts.get(num - 1).y, 15, mPaint);
                    }
                    break;
                case 3:
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[0].x, mGraphEntity.curentGraphEntity.pts[0].y, 15,
                            mPaint);
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[1].x, mGraphEntity.curentGraphEntity.pts[1].y, 15,
                            mPaint);
                    canvas.drawCircle(mGraphEntity.curentGraphEntity.pts[2].x, mGraphEntity.curentGraphEntity.pts[2].y, 15,
                            mPaint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recolours both readout paints for white, black or colour boxes; any other box type keeps the
     * current colour.
     */
    public void changeVideoAngle3DColor(Box3DTool.BoxType _boxType) {

        if (_boxType == Box3DTool.BoxType.WHITEBOX) {
            rotatePaint1.setColor(Color.WHITE);
            rotatePaint2.setColor(Color.WHITE);
        }

        if (_boxType == Box3DTool.BoxType.BLACKBOX) {
            rotatePaint1.setColor(Color.BLACK);
            rotatePaint2.setColor(Color.BLACK);
        }

        if (_boxType == Box3DTool.BoxType.COLORBOX) {
            rotatePaint1.setColor(Color.YELLOW);
            rotatePaint2.setColor(Color.YELLOW);
        }

        invalidate();
    }

    public void setVidoeAgnle3D(Angle3DUtil.Angle3D _angle3d) {
        setVidoeAgnle3D(true, _angle3d);
    }

    /**
     * The paint flag is false when called from getDrawBitmap3DBox, which draws at once into its
     * own canvas; a null angle is ignored and keeps the previous one.
     */
    public void setVidoeAgnle3D(boolean paint, Angle3DUtil.Angle3D _angle3d) {

        if (_angle3d != null) {
            this.angle3D = _angle3d;
            if(paint){
                invalidate();
            }
        }
    }

    /**
     * Removes the stored angle so onDraw stops drawing the readout.
     */
    public void clearVideoAngle3D() {
        this.angle3D = null;
        invalidate();
    }

    /**
     * Draws three label/value rows stacked upward from the bottom edge: z in the bottom row, then
     * y, then x. Labels start 40 px above the bottom and values 37 px. The rows are
     * angelTextMarginY apart, so a 1080 px view puts label baselines at height-40, height-117 and
     * height-194.
     */
    private void drawRotateInfo(Canvas canvas) {

        if (angle3D != null) {

            setVideoRotatePaintTextSize();

            // Rounding is applied to the stored angle before drawing, with an extra step for one
            // subject area.
            angle3D.round();
            if (subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2){
				angle3D.roundBySubjectArea();
			}
			angle3D.roundInt();
            int margin = 40;
            canvas.drawText("水平:", angelTextStartX, getHeight() - margin, rotatePaint1);
            margin += angelTextMarginY;
            canvas.drawText("回転:", angelTextStartX, getHeight() - margin, rotatePaint1);
            margin += angelTextMarginY;
            canvas.drawText("前傾:", angelTextStartX, getHeight() - margin, rotatePaint1);

            margin = 37;
            canvas.drawText(angle3D.z + "°", angelTextStartX + 5, getHeight() - margin, rotatePaint2);
            margin += angelTextMarginY;
            canvas.drawText(angle3D.y + "°", angelTextStartX + 5, getHeight() - margin, rotatePaint2);
            margin += angelTextMarginY;
            canvas.drawText(angle3D.x + "°", angelTextStartX + 5, getHeight() - margin, rotatePaint2);
        }

    }

    /**
     * Recomputes only when the width changes. For a 1080 px width: size = 360, labels end at x =
     * 180, label text is 62, value text is 82 and the row step is 77.
     */
    private void setVideoRotatePaintTextSize() {

        if (lastWidth != getWidth()) {

            lastWidth = getWidth();
            int size = getWidth() / 3;
            angelTextStartX = (int) (size / 2.0);
            int divide = 5;
            float textSize1 = (float) size / divide - 10;
            float textSize2 = (float) size / divide + 10;
            rotatePaint1.setTextSize(textSize1);
            rotatePaint2.setTextSize(textSize2);
            angelTextMarginY = size / divide + 5;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Clears to transparent so the view overlays whatever lies beneath it.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // Anti-aliased
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawLineGraph(canvas);
        drawRotateInfo(canvas);
    }

    /**
     * Runs a small state machine. DOWN records the start point. The first MOVE past MIN_MOVE_PX
     * either reshapes the selected shape or starts a new one, and later moves update it. UP after
     * no drag hit-tests for a selection. Every UP or CANCEL schedules the deselect task.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!drawAble) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancels the pending deselect task so dragging a just-selected shape keeps it
                // selected.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                mGraphEntity.down_x = x;
                mGraphEntity.down_y = y;
                // Marks that no drag has started in this gesture yet.
                mGraphEntity.drawInit = false;

                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A tap searches from the last shape to the first, so the topmost shape under the
                // finger wins, and a miss clears the selection. After a drag the selection stays
                // on the shape just drawn or edited.
                if (!mGraphEntity.drawInit) {
                    mGraphEntity.curentGraphEntity = null;
                    // 确定绘制图形的状态
                    int nSize = mGraphEntity.graphEntitiys.size();
                    if (nSize > 0) {
                        for (int i = nSize - 1; i >= 0; i--) {
                            GraphEntity g = mGraphEntity.graphEntitiys.get(i);
                            if (g.contains(x, y)) {
                                mGraphEntity.curentGraphEntity = g;
                                break;
                            }
                        }
                    }
                }

                invalidate();
                startDeleteSeletedStatus();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // The threshold is measured against the down point on every move. A DOWN at
                // (100,100) ignores a move to (120,125) but starts a drag at (100,131). Later
                // moves that return within the threshold are not passed to the shape.
                if (Math.abs(x - mGraphEntity.down_x) >= MIN_MOVE_PX
                        || Math.abs(y - mGraphEntity.down_y) >= MIN_MOVE_PX) {
                    // 为了去抖
                    if (!mGraphEntity.drawInit) {
                        // Setting this on the first qualifying move means a gesture creates or
                        // picks at most one shape.
                        mGraphEntity.drawInit = true;

                        boolean isNew = true;

                        // If the selected shape's initDrawType accepts the current point, that
                        // shape is reshaped instead of a new one being made.
                        if (mGraphEntity.curentGraphEntity != null &&
                                mGraphEntity.curentGraphEntity.initDrawType(x, y)) {
                            isNew = false;
                        }

                        if (isNew) {
                            // At the cap, the selection is cleared and no shape is made; because
                            // drawInit is already true, the rest of the gesture changes nothing.
                            if (mGraphEntity.graphEntitiys.size() >= GRAPH_COUNT_MAX) {
                                mGraphEntity.curentGraphEntity = null;
                                break;
                            }

                            int type = 0;

                            switch (drawStatus) {
                                case draw_line:
                                    type = 0;
                                    break;
                                case draw_circle:
                                    type = 1;
                                    break;
                                case draw_curve:
                                    type = 2;
                                    break;
                                case draw_triangle:
                                    type = 3;
                                    break;
                                default:
                                    break;
                            }
                            GraphEntity graphEntity = new GraphEntity(type, drawColor);

                            WWEntitiy downPoint = new WWEntitiy(mGraphEntity.down_x, mGraphEntity.down_y);

                            // Curves start their point list with the down point; the other types
                            // place it in pts[0].
                            switch (drawStatus) {
                                case draw_line:
                                case draw_circle:
                                case draw_triangle:
                                    graphEntity.pts[0] = downPoint;
                                    break;
                                case draw_curve:
                                    graphEntity.curvePts.add(downPoint);
                                    break;
                                default:
                                    break;
                            }

                            // The new shape is appended and selected so the following moves
                            // reshape it.
                            mGraphEntity.graphEntitiys.add(graphEntity);
                            mGraphEntity.curentGraphEntity = graphEntity;

                        }
                    }

                    if (mGraphEntity.curentGraphEntity != null) {
                        // Feeds the current finger position to the selected shape, which updates
                        // its points according to its type.
                        mGraphEntity.curentGraphEntity.decodeGraphPoints(x, y);
                    }
                    invalidate();
                }
                break;
            }
            default:
                break;
        }
        // ACTION_DOWN returns true directly so the rest of the gesture is delivered; the other
        // actions return the result of View.onTouchEvent.
        return super.onTouchEvent(event);
    }
}
