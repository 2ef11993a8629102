/*
 * Builds each guide page in code, an image above its text, taking resources from two parallel
 * arrays by position. Every size goes through ScreenUtil.getScalePxValue. Pages are added to the
 * ViewPager's container in instantiateItem and removed in destroyItem, with the page view acting
 * as its own key.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;

/**
 * The pages of the player screens' first-run guide. The guide dialog cannot be closed from
 * outside, so the last page has the button that dismisses it.
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    /**
     * TEXTS sets the page count, and IMAGES is read at the same index, so it needs at least as
     * many entries.
     */
    private static final int[] TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};
    private static final int[] IMAGES = {R.drawable.ic_play_gr, R.drawable.btn_4_on, R.drawable.btn_1_on};

    private final Context mContext;
    /**
     * The dialog that shows the pager, dismissed by the last page's button.
     */
    private final Dialog mDialog;

    public GuideViewPagerAdapter(Context context, Dialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a plain identity check
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(mContext);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(mContext);
        image.setImageResource(IMAGES[position]);
        // 160 here, like 40 and 30 below, goes through ScreenUtil.getScalePxValue before it is
        // used as a pixel size.
        int size = ScreenUtil.getScalePxValue(160);
        page.addView(image, new LinearLayout.LayoutParams(size, size));
        page.addView(pageText(TEXTS[position]));

        // With three texts, only position 2 gets the start button.
        if (position == getCount() - 1) {
            TextView start = pageText(R.string.guide_start);
            start.setBackgroundResource(R.color.color_05);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            page.addView(start);
        }
        // The page has to be added to the container here; destroyItem removes the same view.
        container.addView(page);
        return page;
    }

    private TextView pageText(int textId) {
        TextView text = new TextView(mContext);
        text.setText(textId);
        text.setTextColor(Color.WHITE);
        // Given in pixels, because the scaled value is already a pixel size.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getScalePxValue(40));
        text.setGravity(Gravity.CENTER);
        int pad = ScreenUtil.getScalePxValue(30);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
