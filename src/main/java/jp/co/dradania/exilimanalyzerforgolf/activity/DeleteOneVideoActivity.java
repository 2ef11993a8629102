/*
 * Shows the stored videos in a grid where the user ticks videos for removal, confirms in a dialog,
 * and then deletes their files and database records before closing. Selection lives in the
 * selected flag of each WWVideoInfo in mArrayList. onSaveInstanceState writes the selected
 * positions, and onCreate reads them back so initData can reapply them after the list is reloaded.
 * A split toggle flips isOnlyMt, persists it, and changes the grid's column count and the
 * adapter's mode. The OK handler shows a spinner and removes database rows only after file
 * deletion reports completion.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SimpleVideoAdapterListener;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SquareItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DeleteFileListener;
import jp.co.dradania.exilimanalyzerforgolf.util.GolfDeleteFileUtils;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

/**
 * 删除视频界面
 *
 */
public class DeleteOneVideoActivity extends BaseActivity {
    private RecyclerView mGridView;
    private GolfVideoGridViewAdapter videoAdapter;
    private List<WWVideoInfo> mArrayList;
    private RelativeLayout mDeleteVideoRelativeLayout;
    private RelativeLayout mBackRelativeLayout;

    private Dialog mDeleteDialog;
    private List<WWVideoInfo> deleteList;
    private GridLayoutManager layoutManager;
    private boolean isOnlyMt;
    private Dialog loadingDialog;
    /**
     * Positions restored from a saved state, held until initData reloads the list; null on a fresh
     * start.
     */
    private ArrayList<Integer> savedStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. The values are list
            // positions, so they land on the same videos only if getVideos returns the list in the
            // same order.
            savedStates = savedInstanceState.getIntegerArrayList("selectedIndexs");
        }
        setContentView(R.layout.activity_delete_one_video);
    }

    @Override
    protected void initView() {
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mDeleteVideoRelativeLayout = (RelativeLayout) findViewById(R.id.addRelativeLayout);
        mGridView = (RecyclerView) findViewById(R.id.gridview);

        isOnlyMt = SharedPreferencesUtil.getVideoSplitVisible(mContext);
        setSplitViewVisible();

    }

    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(mDeleteVideoRelativeLayout);
        addListener(findViewById(R.id.action_btn_split));
    }

    @Override
    protected void initData() {
        mArrayList = DBHelper.getInstance(mContext).getVideos();
        if (mArrayList != null && savedStates != null){
            for(Integer i: savedStates){
                // Positions outside the reloaded list are skipped; for example, if the list shrank
                // from 10 to 8 videos, a saved position 9 is ignored instead of throwing.
                if (i>-1 && i < mArrayList.size()){
                    mArrayList.get(i).selected = true;
                }
            }
        }
        videoAdapter = new GolfVideoGridViewAdapter(mContext, mArrayList, GolfVideoGridViewAdapter.MODEL_CHOICE_DELETE_VIDEOS, new SimpleVideoAdapterListener(){
            @Override
            public void onChoiceVideoChanged() {
                // Any change in selection refreshes the delete button's look: fully opaque with at
                // least one selection, half transparent with none.
                mDeleteVideoRelativeLayout.setAlpha(checkDeleteAble() ? 1f : 0.5f);
            }
        });

        // Column count depends on mode, device and orientation. With isOnlyMt a tablet gets 2
        // either way and a phone 1 in portrait or 2 in landscape; otherwise a tablet gets 5 or 8
        // and a phone 3 or 5. For example, a phone in landscape with isOnlyMt false shows 5
        // columns. The same expression is repeated in setSplitViewVisible.
        layoutManager =
                new GridLayoutManager(this, isOnlyMt ? (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 2) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2)) : (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 8) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5)));
        mGridView.addItemDecoration(new SquareItemDecoration(this));
        mGridView.setLayoutManager(layoutManager);
        mGridView.setAdapter(videoAdapter);

        // Sets the starting alpha, so a restored selection shows the button as enabled right away.
        mDeleteVideoRelativeLayout.setAlpha(checkDeleteAble() ? 1f : 0.5f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written for a null or empty list, so a restore then leaves savedStates null.
        if (mArrayList != null && mArrayList.size() > 0) {
            ArrayList<Integer> indedxs = new ArrayList<>();
            for (int i = 0; i < mArrayList.size(); i++) {
                if (mArrayList.get(i).selected) {
                    indedxs.add(i);
                }
            }
            outState.putIntegerArrayList("selectedIndexs",indedxs);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 判断是否有被选中的视频
     *
     * @return 有选中的视频返回true，否则返回false
     */
    private boolean checkDeleteAble() {
        // Stops at the first selected video; a null or empty list yields false.
        boolean flag = false;
        if (mArrayList != null && mArrayList.size() > 0) {
            for (WWVideoInfo info : mArrayList) {
                if (info.selected) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private void setSplitViewVisible() {
        // The null check lets this run before the adapter and layout manager exist, in which case
        // only the toggle icon is updated.
        if (videoAdapter != null && layoutManager != null) {
            layoutManager.setSpanCount(isOnlyMt ? (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 2) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2)) : (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 8) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5)));
            videoAdapter.showOnlyMt(isOnlyMt, true);
            mDeleteVideoRelativeLayout.setAlpha(checkDeleteAble() ? 1f : 0.5f);
        }
        setSplitBtnImages();
    }
    private void setSplitBtnImages() {
        // Relies on the split button layout having an ImageView as its first child; any other
        // first child makes the cast fail.
        ImageView splitBtn = (ImageView) ((RelativeLayout) findViewById(R.id.action_btn_split)).getChildAt(0);
        splitBtn.setImageResource(isOnlyMt ? R.drawable.ic_tracker_red : R.drawable.ic_tracker_white);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                this.finish();
                break;
            case R.id.action_btn_split:
                isOnlyMt = !isOnlyMt;
                // Persisted so initView reads the same mode through getVideoSplitVisible the next
                // time this screen opens.
                SharedPreferencesUtil.saveVideoSplitVisible(this.mContext,isOnlyMt);
                setSplitViewVisible();
                break;
            case R.id.addRelativeLayout:
                // Rebuilt on every press and kept in a field so the OK handler later deletes
                // exactly this set. With nothing selected no dialog opens, even though the
                // half-transparent button still receives clicks.
                deleteList = new ArrayList<>();
                for (WWVideoInfo info : mArrayList) {
                    if (info.selected) {
                        deleteList.add(info);
                    }
                }
                if (deleteList.size() > 0) {
                    showDeleteDialog();
                }
                break;
            // The OK and Cancel views belong to the confirmation dialog and are routed here by
            // initDeleteDialog. The isShowing check ignores a tap that arrives after the dialog is
            // gone.
            case R.id.okTextView:
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    mDeleteDialog.dismiss();
                    showMtObtainDialog();
                    // Order matters: the spinner goes up first, database rows are removed only in
                    // the completion callback after the files, and then the screen finishes.
                    GolfDeleteFileUtils.deleteFiles(deleteList, new DeleteFileListener() {
                        @Override
                        public void onDeleteComplete() {
                            dismissMtObtainDialog();
                            DBHelper.getInstance(mContext).deleteVideInfos(deleteList);
                            finish();
                        }
                    });
                }
                break;
            case R.id.cancelTextView:
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    mDeleteDialog.dismiss();
                }
                break;
        }
    }

    private void showMtObtainDialog() {
        ProgressBar progressBar = new ProgressBar(this);
        // Made non-cancelable so the user cannot dismiss the spinner while deletion is running.
        loadingDialog = new Dialog(mContext, R.style.dialog_style);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(progressBar);

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is 160 passed through ScreenUtil's scaling, not a raw pixel count.
        lp.width = ScreenUtil.getScalePxValue(160);
        dialogWindow.setAttributes(lp);
        loadingDialog.show();
    }

    private void dismissMtObtainDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Cleared so a later dismiss call finds nothing to dismiss.
            loadingDialog = null;
        }
    }

    private void showDeleteDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_delete_video, null);
        ScreenUtil.initScale(dialogView);
        mDeleteDialog = new Dialog(mContext, R.style.dialog);
        mDeleteDialog.setContentView(dialogView);

        Window dialogWindow = mDeleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        double screenWidth = ScreenUtil.getScreenWidth(mContext);
        // Width is a share of screen width: a phone 1080 pixels wide gets 810, while a tablet gets
        // half its width.
        lp.width = (int) (screenWidth * (WWUitls.isTablet(mContext) ? 0.5 : 0.75));
        dialogWindow.setAttributes(lp);
        mDeleteDialog.show();

        // Hooks the dialog's OK and Cancel views to this activity's onClick after the dialog is
        // shown.
        initDeleteDialog(dialogView);
    }

    private void initDeleteDialog(View dialogView) {
        // Registers the dialog's buttons through the same addListener used for the screen's own
        // views, so onClick handles their ids.
        addListener(dialogView.findViewById(R.id.okTextView));
        addListener(dialogView.findViewById(R.id.cancelTextView));
    }
}
