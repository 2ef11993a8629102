/*
 * Scales views laid out in design pixels to the device. setScale derives one factor from the
 * shorter screen side; initScale applies it recursively to sizes, margins, padding and text sizes;
 * getScalePxValue applies it to single values. setScale must run first, and initScale only once
 * per view tree, since each call multiplies the current values again.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layouts are written in design pixels for a screen 1080 px wide; they are scaled to the real screen.
 */
public class ScreenUtil {

    private static final float DESIGN_WIDTH = 1080f;

    public static float sScale = 1f;

    public static void setScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side keeps the factor the same in both orientations; a 720 x 1280 screen
        // gives 720 / 1080 ≈ 0.667.
        sScale = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    public static void initScale(View view) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
            // constants, stay as they are.
            if (params.width > 0) params.width = getScalePxValue(params.width);
            if (params.height > 0) params.height = getScalePxValue(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                margin.setMargins(getScalePxValue(margin.leftMargin), getScalePxValue(margin.topMargin),
                        getScalePxValue(margin.rightMargin), getScalePxValue(margin.bottomMargin));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(getScalePxValue(view.getPaddingLeft()), getScalePxValue(view.getPaddingTop()),
                getScalePxValue(view.getPaddingRight()), getScalePxValue(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the size is set back in pixels: 30 px becomes 20 px at
            // a factor of 0.667.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * sScale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                initScale(group.getChildAt(i));
            }
        }
    }

    public static int getScalePxValue(int value) {
        return Math.round(value * sScale);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
