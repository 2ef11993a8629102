/*
 * Shows two tabs over a ViewPager, the single videos and the pairs, and a row of action buttons
 * whose clicks all arrive at onClick. Almost every action ends in a global broadcast (sort,
 * tracker filter, rescan, pairs changed), so the screen keeps no list of its own except while a
 * mode is open. A mode is the overlay mModeLayout, showing either the favourites grid or the
 * pair-deletion list. mode_done writes the edits through DBHelper and broadcasts, while
 * mode_cancel only hides the overlay.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.DeleteTwoVideosAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SimpleVideoAdapterListener;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SquareItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.CasioFirstFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.CasioSecondFragment;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.ToastUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

/**
 * The main screen: the single videos and the pairs as two tabs. The tabs only listen; this screen
 * sends them the sort, the tracker-only filter and the rescans, and hosts the favourites and the
 * pair-deletion modes.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code checked in onRequestPermissionsResult to recognise this storage request.
     */
    private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1001;

    private ViewPager mViewPager;
    private View mModeLayout;
    private RecyclerView mFavGridView;
    private ListView mDeletePairsListView;
    /**
     * Rows loaded each time the favourites mode opens; mode_done passes this same list, with its
     * selected flags, to DBHelper.updateVideosFav.
     */
    private List<WWVideoInfo> favList;
    /**
     * Pairs loaded each time the deletion mode opens; mode_done deletes those whose isSelected is
     * set. The field stays null until that mode has been opened once.
     */
    private List<TwoVideoInfo> pairList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asked on each creation while the grant is missing. The screen is already built before
        // the answer arrives in onRequestPermissionsResult.
        if (!WWUitls.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mModeLayout = findViewById(R.id.mode_layout);
        mFavGridView = (RecyclerView) findViewById(R.id.fav_grid_view);
        mDeletePairsListView = (ListView) findViewById(R.id.delete_pairs_list);
        // A FragmentPagerAdapter keeps both tabs' views: each tab builds its list only once.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the videos tab and 1 the pairs tab; onClick relies on this order
                // through getCurrentItem.
                return position == 0 ? CasioFirstFragment.getFragment() : CasioSecondFragment.getFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.main_tab_videos : R.string.main_tab_pairs);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(mViewPager);
        // Three cells per row in the favourites grid.
        mFavGridView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mFavGridView.addItemDecoration(new SquareItemDecoration(mContext));
        // The tracker button shows the saved filter state from the start: red when on, white when
        // off.
        setSplitBtnImage();
    }

    @Override
    protected void initListener() {
        addListener(findViewById(R.id.action_btn_split));
        addListener(findViewById(R.id.action_btn_sort));
        addListener(findViewById(R.id.action_btn_fav));
        addListener(findViewById(R.id.action_btn_delete));
        addListener(findViewById(R.id.action_btn_graph));
        addListener(findViewById(R.id.mode_cancel));
        addListener(findViewById(R.id.mode_done));
    }

    @Override
    protected void initData() {
    }

    private void setSplitBtnImage() {
        ((ImageView) findViewById(R.id.action_btn_split)).setImageResource(
                SharedPreferencesUtil.getVideoSplitVisible(mContext) ? R.drawable.ic_tracker_red : R.drawable.ic_tracker_white);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought back by an intent from outside: the folder may hold new files.
        sendBroadcast(new Intent("from_other_app"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since only one permission is requested. The length check
        // covers an empty result array, which Android returns when the request is interrupted.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Lets the receivers know storage can now be read; a denial sends nothing.
            sendBroadcast(new Intent("storage_permissions_granted"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_btn_split:
                // The pref is saved first: the grid and the other screens read it when they build.
                boolean visible = !SharedPreferencesUtil.getVideoSplitVisible(mContext);
                SharedPreferencesUtil.saveVideoSplitVisible(mContext, visible);
                // The new state also travels in the DATA_SPLIT_VISIBLE extra of the broadcast.
                sendBroadcast(new Intent(CasioFirstFragment.ACTION_SPLIT_VIEW_VISIBLE)
                        .putExtra(CasioFirstFragment.DATA_SPLIT_VISIBLE, visible));
                // The button image is refreshed from the pref that was just saved.
                setSplitBtnImage();
                break;
            case R.id.action_btn_sort:
                // The pairs tab, item 1, gets the pair sort list; the videos tab gets the video
                // list.
                showSortDialog(mViewPager.getCurrentItem() == 1);
                break;
            case R.id.action_btn_fav:
                // Loaded fresh from the database on each opening, so changes left by an earlier
                // cancel are gone.
                favList = DBHelper.getInstance(mContext).getVideos();
                // In this mode a cell is selected exactly when it is a favourite.
                for (WWVideoInfo videoInfo : favList) {
                    videoInfo.selected = videoInfo.isFavorate == 1;
                }
                // The adapter is given these same objects, so their selected flags are exactly
                // what mode_done saves.
                mFavGridView.setAdapter(new GolfVideoGridViewAdapter(mContext, favList,
                        GolfVideoGridViewAdapter.MODEL_CHOICE_FAV_VIDEOS, new SimpleVideoAdapterListener()));
                showMode(R.string.main_mode_fav, true);
                // The hint toast shows only while checkVideoAddFavToastFlag returns false.
                if (!SharedPreferencesUtil.checkVideoAddFavToastFlag(mContext)) {
                    ToastUtil.showToast(mContext, getString(R.string.main_fav_hint));
                }
                break;
            case R.id.action_btn_delete:
                // On the videos tab deletion is a separate screen; on the pairs tab it is this
                // screen's overlay.
                if (mViewPager.getCurrentItem() == 0) {
                    startActivity(new Intent(mContext, DeleteOneVideoActivity.class));
                } else {
                    pairList = DBHelper.getInstance(mContext).getTwoVideosList();
                    // The click callback does nothing here; mode_done reads each TwoVideoInfo's
                    // isSelected afterwards.
                    mDeletePairsListView.setAdapter(new DeleteTwoVideosAdapter(mContext, pairList,
                            new DeleteTwoVideosAdapter.TwoVideoGridAdapterListener() {
                                @Override
                                public void onClicked(int videoPosition, TwoVideoInfo videoInfo) {
                                }
                            }));
                    showMode(R.string.main_mode_delete_pairs, false);
                }
                break;
            case R.id.action_btn_graph:
                startActivity(new Intent(mContext, ChoiceGraphVideoActivity.class));
                break;
            case R.id.mode_done:
                // showMode makes exactly one of the grid and the list visible, so the grid's
                // visibility tells which mode is being confirmed.
                if (mFavGridView.getVisibility() == View.VISIBLE) {
                    // The whole list is handed over, with every row's selected flag, not only the
                    // rows that changed.
                    DBHelper.getInstance(mContext).updateVideosFav(favList);
                    // The grid shows the marks once it has read the rows again.
                    sendBroadcast(new Intent("from_other_app"));
                } else {
                    // Only ticked pairs are collected; when none are ticked, an empty list is
                    // still passed to deleteTwoVideosInfo and the broadcast still goes out.
                    List<TwoVideoInfo> deleteList = new ArrayList<>();
                    for (TwoVideoInfo videoInfo : pairList) {
                        if (videoInfo.isSelected) {
                            deleteList.add(videoInfo);
                        }
                    }
                    DBHelper.getInstance(mContext).deleteTwoVideosInfo(deleteList);
                    // Tells the pairs tab to read its rows again after the deletion.
                    sendBroadcast(new Intent("two_videos_updated"));
                }
                // The overlay closes after saving, in either mode.
                mModeLayout.setVisibility(View.GONE);
                break;
            case R.id.mode_cancel:
                // Cancel only hides the overlay and writes nothing; the next opening reloads from
                // the database.
                mModeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * titleId names the mode, and fav picks the grid (true) or the pairs list (false), hiding the
     * other.
     */
    private void showMode(int titleId, boolean fav) {
        ((TextView) findViewById(R.id.mode_title)).setText(titleId);
        mFavGridView.setVisibility(fav ? View.VISIBLE : View.GONE);
        mDeletePairsListView.setVisibility(fav ? View.GONE : View.VISIBLE);
        mModeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Videos: newest or oldest first by date, or one of sorts 2-6 (newest first within each
     * group). Pairs: sort 1 is newest first, 2 oldest first.
     */
    private void showSortDialog(final boolean pairs) {
        new AlertDialog.Builder(mContext)
                .setItems(pairs ? R.array.main_sort_pairs : R.array.main_sort_videos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(pairs ? "two_videos_sort" : "single_videos_sort");
                        // Video items 0 and 1 both send sort 1 and differ only in desc_type; later
                        // items keep their index, so item 3 sends sort 3. Pair items are shifted
                        // by one: item 0 sends 1 and item 1 sends 2.
                        intent.putExtra("sort_type", pairs ? which + 1 : Math.max(1, which));
                        // Item 1 is the only one sent with desc_type 0. For example, videos item 0
                        // gives sort 1 with desc 1 (newest first), while item 1 gives sort 1 with
                        // desc 0 (oldest first).
                        intent.putExtra("desc_type", which == 1 ? 0 : 1);
                        sendBroadcast(intent);
                    }
                }).show();
    }
}
