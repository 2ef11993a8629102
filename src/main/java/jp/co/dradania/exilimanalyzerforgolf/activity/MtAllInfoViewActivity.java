/*
 * Loads the results for up to two videos, whose ids come in the intent, and shows them in a tabbed
 * pager behind a loading dialog that cannot be cancelled. initData reads the video records and
 * builds the adapter, then initMtResults takes each result from the database or, failing that,
 * parses it from the video's file on a background thread that also stores it. Each path sets its
 * own obtained flag and then calls setGolfResults. Once both flags are true, that method posts to
 * the UI thread a step that closes the dialog and hands both results, either of which may be null,
 * to the adapter. The "itemIs_TwoValue" extra switches between a compare title and a single-result
 * title, and in single mode it also shows a button that opens a dialog built from golfResult1
 * alone.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.MTInfoViewsPagerAdapter;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * 显示所有的数据
 */
public class MtAllInfoViewActivity extends BaseActivity {
    /**
     * Intent extra keys for the two video ids. If an id is missing or empty, its slot keeps a null
     * video and counts as obtained without any lookup.
     */
    public static final String KEY_VALUE_ID_1 = "key_value_1";
    public static final String KEY_VALUE_ID_2 = "key_value_2";

    private TextView titleTextView;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private WWVideoInfo videoInfo1;
    private WWVideoInfo videoInfo2;

    private GolfResult golfResult1;
    private GolfResult golfResult2;
    /**
     * Both flags must be true before the pager is updated and the loading dialog closes. Each is
     * set once, either from the database hit or when the background parse finishes, even if the
     * parse fails. Volatile: when both parse threads finish together, each must see the other's
     * flag, so that at least one of them closes the dialog.
     */
    private volatile boolean mtResult1Obtained;
    private volatile boolean mtResult2Obtained;

    private Dialog loadingDialog;
    private Dialog bvhInfoDialog;

    private MTInfoViewsPagerAdapter mPagerAdapter;
    /**
     * Read from the "itemIs_TwoValue" extra and passed to the adapter; false when the extra is
     * absent.
     */
    private boolean isTwoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_all_infos);
    }

    @Override
    protected void initView() {
        isTwoView = getIntent().getBooleanExtra("itemIs_TwoValue",false);

        titleTextView = (TextView) findViewById(R.id.title_text);
        mTabLayout = (TabLayout) findViewById(R.id.mt_tabs);
        mViewPager = (ViewPager) findViewById(R.id.mt_views_pager);
        // Keeps four pages on each side of the current one alive, so swiping between tabs does not
        // rebuild their views.
        mViewPager.setOffscreenPageLimit(4);

        /**
         * 这里针对“MtAllInfoViewActivity”进行点击对比情况控制
         */
        if (isTwoView){
            findViewById(R.id.operateRelativeLayout).setVisibility(View.GONE);
            titleTextView.setText(R.string.title_mt_compare);
        }else {
            findViewById(R.id.operateRelativeLayout).setVisibility(View.VISIBLE);
            titleTextView.setText(R.string.title_mt_show);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.backRelativeLayout).setOnClickListener(this);
        findViewById(R.id.operateRelativeLayout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses mTabLayout and mViewPager, so initView must already have run.
        DBHelper dbHelper = DBHelper.getInstance(this);

        String videoId1 = getIntent().getStringExtra(KEY_VALUE_ID_1);
        if (!TextUtils.isEmpty(videoId1)) {
            videoInfo1 = dbHelper.getVideoById(videoId1);
        }

        String videoId2 = getIntent().getStringExtra(KEY_VALUE_ID_2);
        if (!TextUtils.isEmpty(videoId2)) {
            videoInfo2 = dbHelper.getVideoById(videoId2);
        }

        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Context.getColor(int) exists only from API 23; older devices go through the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            mTabLayout.setSelectedTabIndicatorColor(getColor(R.color.color_03));
        } else {
            mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_03));
        }
        mTabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.mt_tab_line_height));
        mPagerAdapter = new MTInfoViewsPagerAdapter(getSupportFragmentManager(),this,isTwoView);
        mViewPager.setAdapter(mPagerAdapter);
        // Creates the tabs from the adapter's pages, so the adapter must be set on the pager
        // first.
        mTabLayout.setupWithViewPager(mViewPager);

        // Runs last because setGolfResults may post an update to mPagerAdapter right away.
        initMtResults();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;
            case R.id.operateRelativeLayout:
                showBvhFileInfoDialog();
                break;

            case R.id.closeVideoInfoRelativeLayout:// 不显示dialog
                if (bvhInfoDialog != null && bvhInfoDialog.isShowing()) {
                    bvhInfoDialog.dismiss();
                    bvhInfoDialog = null;
                }
                break;
        }
    }

    /**
     * 获取 Mt 分析数据
     */
    private void initMtResults() {
        // The dialog is shown before any lookup starts, so it already exists when the posted
        // dismiss runs.
        showMtObtainDialog();
        // Example: video 1 is cached and id 2 is absent, so both flags become true on this thread
        // and the call below posts the update. If video 1 is not cached, flag 1 waits for the
        // parse thread, and that thread's own setGolfResults call does the update.
        if (videoInfo1 != null) {
            GolfResult golfResult = DBHelper.getInstance(mContext).queryMtGraphResult(videoInfo1.video_id);
            if (golfResult != null) {
                mtResult1Obtained = true;
                golfResult1 = golfResult;
            } else {
                obtainMtResultByFile(0);
            }
        } else {
            mtResult1Obtained = true;
        }

        if (videoInfo2 != null) {
            GolfResult golfResult = DBHelper.getInstance(mContext).queryMtGraphResult(videoInfo2.video_id);
            if (golfResult != null) {
                mtResult2Obtained = true;
                golfResult2 = golfResult;
            } else {
                obtainMtResultByFile(1);
            }
        } else {
            mtResult2Obtained = true;
        }
        // Does nothing while a parse is still pending, and fires here when both results came from
        // the database or no video was given.
        setGolfResults();
    }

    /**
     * 获取 Mt 分析数据时，屏蔽 ActionBar 以及 返回键， 避免多次触发未知错误
     */
    private void showMtObtainDialog() {
        ProgressBar progressBar = new ProgressBar(this);
        loadingDialog = new Dialog(mContext, R.style.dialog_style);
        // Not cancelable, so the back key cannot close it; only dismissMtObtainDialog removes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(progressBar);
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ScreenUtil.getScalePxValue(160);
        dialogWindow.setAttributes(layoutParams);
        loadingDialog.show();
    }

    /**
     * 获取完 Mt 分析数据时，关闭 LoadingDialog
     */
    private void dismissMtObtainDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field makes a second dismiss call a no-op.
            loadingDialog = null;
        }
    }

    /**
     * 显示视频的其他信息
     */
    private void showBvhFileInfoDialog() {
        // Each click builds a new dialog and replaces the reference in bvhInfoDialog.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_bvh_info, null);
        ScreenUtil.initScale(dialogView);

        bvhInfoDialog = new Dialog(mContext, R.style.dialog);
        bvhInfoDialog.setContentView(dialogView);
        Window dialogWindow = bvhInfoDialog.getWindow();

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ScreenUtil.getScalePxValue(888);

        dialogWindow.setAttributes(layoutParams);
        bvhInfoDialog.show();

        //视频添加时间
        TextView tvDate = (TextView) dialogView.findViewById(R.id.video_create_time_text);
        // Each field shows "-" when there is no result or the value is empty.
        tvDate.setText(golfResult1 != null
                ? (TextUtils.isEmpty(golfResult1.dateTime) ? "-" : mtTimeFormat(golfResult1.dateTime)) : "-");

        //球杆类型
        TextView tvClubType = (TextView) dialogView.findViewById(R.id.video_clubType_text);
        tvClubType.setText(golfResult1 != null
                ? (TextUtils.isEmpty(golfResult1.getClubTypeString()) ? "-" : golfResult1.getClubTypeString()) : "-");

        //性别
        TextView tvSex = (TextView) dialogView.findViewById(R.id.video_sex_text);
        // The value "non" is also shown as "-".
        tvSex.setText(golfResult1 != null ? (TextUtils.isEmpty(golfResult1.gender)
                ? "-" : (golfResult1.gender.equals("non") ? "-" : golfResult1.gender)) : "-");

        //Tag
        TextView tvTag = (TextView) dialogView.findViewById(R.id.video_tag_text);
        tvTag.setText(golfResult1 != null ? (TextUtils.isEmpty(golfResult1.tag)
                ? "-" : (golfResult1.tag.equals("non") ? "-" : golfResult1.tag)) : "-");

        // A click on this view reaches the closeVideoInfoRelativeLayout case in onClick, which
        // dismisses the dialog.
        addListener(dialogView.findViewById(R.id.closeVideoInfoRelativeLayout));

    }

    //简略显示日期
    private String mtTimeFormat(String videoTime) {
        if (!TextUtils.isEmpty(videoTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(videoTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                return sdf1.format(date);
            }
        }
        return null;
    }

    /**
     * 在后台线程中从BVH文件获取 Mt 分析数据并保存到数据库
     * @param index 0 为第一个视频，其他为第二个视频
     */
    private void obtainMtResultByFile(final int index) {
        // The parse runs off the UI thread. A non-null result is inserted into the database, so
        // the cached lookup in initMtResults finds it next time.
        new Thread() {
            @Override
            public void run() {
                GolfResult golfResult = WWVideoUtils.initBvhFileByGolfResult(mContext,
                        index == 0 ? videoInfo1 : videoInfo2);
                if (golfResult != null) {
                    DBHelper.getInstance(mContext).insertMtGraph(Arrays.asList(golfResult));
                }
                // The flag is set even when parsing gave null, so the dialog still closes and the
                // adapter gets null for that slot. The result is written before its volatile flag,
                // so any thread that reads the flag as true also sees the result.
                if (index == 0) {
                    golfResult1 = golfResult;
                    mtResult1Obtained = true;
                } else {
                    golfResult2 = golfResult;
                    mtResult2Obtained = true;
                }
                setGolfResults();
            }
        }.start();
    }

    /**
     * 从bvh文件中获取到结果后，设置数据到相应的视图
     */
    private void setGolfResults() {
        // May be called from a parse thread, so the dismiss and the adapter update are posted to
        // the view's UI thread rather than run here.
        if (mtResult1Obtained && mtResult2Obtained) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    dismissMtObtainDialog();
                    mPagerAdapter.updateGolfResult(golfResult1, golfResult2);
                }
            });
        }
    }
}
