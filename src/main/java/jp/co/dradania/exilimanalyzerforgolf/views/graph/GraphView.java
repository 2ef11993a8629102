/*
 * Provides a View that hands all custom drawing to a pluggable GraphAdaptor. setGraphAdaptor
 * stores the adaptor and binds the view back into it, so the adaptor can call invalidate when its
 * data changes. On each onDraw the view passes its context, canvas and size to the adaptor. The
 * nested abstract GraphAdaptor holds the shared data list and scroll offsets. It also supplies
 * helpers that fit text to a box, draw dashed vertical lines and lines between circles, and place
 * text relative to anchor points or boxes.
 */
package jp.co.dradania.exilimanalyzerforgolf.views.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;

public class GraphView extends View {

    /**
     * While null, onDraw draws only the View default.
     */
    private GraphAdaptor graphAdaptor;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(graphAdaptor != null) {
            // This calls the four-argument onDraw, so offsetX and offsetY keep whatever the
            // six-argument overload last stored, or 0.
            graphAdaptor.onDraw(getContext(), canvas, getWidth(), getHeight());
        }
    }

    public void setGraphAdaptor(GraphAdaptor graphAdaptor) {
        this.graphAdaptor = graphAdaptor;
        // A null adaptor throws here. Binding is what lets the adaptor invalidate this view later.
        this.graphAdaptor.bindGraphView(this);
    }


    /**
     * Draws the content of a GraphView.
     */
    public static abstract class GraphAdaptor {
        protected GraphView graphView;
        protected List<GolfResult> dataList = new ArrayList<>();
        /**
         * Scroll offsets are written only by the six-argument onDraw, for subclasses that draw
         * scrolled content.
         */
        protected float offsetX;
        protected float offsetY;

        public void bindGraphView(GraphView graphView) {
            this.graphView = graphView;
        }

        public void onDraw(Context context, Canvas canvas, int width, int height, float scrollX, float scrollY) {
            this.offsetX = scrollX;
            this.offsetY = scrollY;
            onDraw(context, canvas, width, height);
        }

        /**
         * Package-private, so concrete adaptors must live in this package.
         */
        abstract void onDraw(Context context, Canvas canvas, int width, int height);

        public void setDataList(List<GolfResult> dataList) {
            // The caller's list reference is stored as given, and then the subclass hook runs.
            this.dataList = dataList;
            onUpdateDataList();
        }

        abstract void onUpdateDataList();

        /**
         * Searches downward from size 100 in steps of 1 and returns the first size whose text ink
         * bounds fit inside bounds. For example, with a 40-pixel-high box and text that is 40
         * pixels tall at size 57, it returns 57. If no size fits, the loop ends at 0. A copy of
         * the paint is used, so the caller's text size is unchanged.
         */
        protected float measureFitTextSize(RectF bounds, String text, Paint paint) {
            Paint textPaint = new Paint(paint);
            float textSize = 100;
            float reduce = 1;
            Rect textRect = new Rect();
            while(textSize > 0) {
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, text.length(), textRect);
                if(bounds.height() >= textRect.height() && bounds.width() >= textRect.width()) {
                    break;
                } else {
                    textSize = textSize - reduce;
                }
            }
            return textSize;
        }

        protected void drawDashPathLineY(Canvas canvas, float x, float startY, float endY, float unit, Paint gridLayerPaint) {
            int index = 0;
            // Draws only the even-numbered unit-long segments. For example, startY 0, endY 30 and
            // unit 10 draw 0 to 10 and 20 to 30. The last segment can end up to one unit past
            // endY. The unit must be positive for the loop to end.
            for (float i = startY; i <= endY; i = i + unit, index = index + 1) {
                if (index % 2 == 0) {
                    canvas.drawLine(x, i, x, i + unit, gridLayerPaint);
                }
            }
        }

        protected void drawLineBetweenCircle(Canvas canvas, Paint paint, float sx, float sy, float ex, float ey, float radius) {
            // Both ends are pulled in by radius along the line, so it stops at the circles' edges.
            // Coincident points give angle 0, shifting both ends horizontally.
            double radians = Math.atan2(ey - sy, ex - sx);
            float startX = (float) (sx + Math.cos(radians) * radius);
            float startY = (float) (sy + Math.sin(radians) * radius);
            radians = Math.atan2(sy - ey, sx - ex);
            float endX = (float) (ex + Math.cos(radians) * radius);
            float endY = (float) (ey + Math.sin(radians) * radius);
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        protected void drawTextCenter(Canvas canvas, float offsetX, float offsetY,
                                     float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // Centres the text in the width x height box at (offsetX, offsetY). With width and
            // height 0, as EvaluationChartAdaptor passes, the text is centred on the point itself.
            float x = width / 2 + offsetX - textWidth / 2;
            // ascent is negative, so this lowers the baseline. For example, ascent -14 and descent
            // 4 put the baseline 5 below the centre line, which centres the glyph box vertically.
            float y = height / 2 + offsetY - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(drawText, x, y, paint);
        }

        /**
         * Draws text right-aligned within the given width and vertically centered within the given height.
         * note: the paint's textAlign must be LEFT to use this method
         */
        protected void drawTextCenterRight(Canvas canvas, float offsetX, float offsetY,
                                          float width, float height, String drawText, Paint paint) {

            float textWidth = paint.measureText(drawText);
            float x = offsetX + width - textWidth;
            float y = height / 2 + offsetY - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextCenterLeft(Canvas canvas, float offsetX, float offsetY,
                                         float width, float height, String drawText, Paint paint) {

            // The width is ignored, and the text starts at offsetX.
            float x = offsetX;
            float y = height / 2 + offsetY - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextTopLeft(Canvas canvas, float offsetX, float offsetY,
                                      float width, float height, String drawText, Paint paint) {
            float x = offsetX;
            // The baseline moves down by -(ascent + descent). For example, with ascent -14 and
            // descent 4, the baseline is 10 below offsetY.
            float y = offsetY - (paint.ascent() + paint.descent());
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextTopRight(Canvas canvas, float offsetX, float offsetY,
                                       float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // offsetX marks the right edge of the text, not its start.
            float x = offsetX - textWidth;
            float y = offsetY - (paint.ascent() + paint.descent());
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextTop(Canvas canvas, float offsetX, float offsetY,
                                  float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            float x = width / 2 + offsetX - textWidth / 2;
            float y = offsetY - (paint.ascent() + paint.descent());
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextBottomLeft(Canvas canvas, float offsetX, float offsetY,
                                         float width, float height, String drawText, Paint paint) {
            float x = offsetX;
            // offsetY is used directly as the baseline.
            float y = offsetY;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextBottomRight(Canvas canvas, float offsetX, float offsetY,
                                          float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // Right-aligned to offsetX on the baseline offsetY.
            float x = offsetX - textWidth;
            float y = offsetY;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextBottomCenter(Canvas canvas, float offsetX, float offsetY,
                                           float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // Centred horizontally in the width, with offsetY as the baseline.
            float x = width / 2 + offsetX - textWidth / 2;
            float y = offsetY;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextOnXLineRight(Canvas canvas, float offsetX, float offsetY,
                                           float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // The text ends at offsetX and is centred vertically on offsetY.
            float x = offsetX - textWidth;
            float y = offsetY - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(drawText, x, y, paint);
        }

        protected void drawTextOnYLineTop(Canvas canvas, float offsetX, float offsetY,
                                         float width, float height, String drawText, Paint paint) {
            float textWidth = paint.measureText(drawText);
            // The text is centred horizontally on offsetX and set below offsetY with the same
            // shift as drawTextTop.
            float x = offsetX - textWidth / 2;
            float y = offsetY - (paint.ascent() + paint.descent());
            canvas.drawText(drawText, x, y, paint);
        }
    }

}
