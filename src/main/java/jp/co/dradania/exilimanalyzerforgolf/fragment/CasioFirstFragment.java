/*
 * Shows the single-video grid tab. A background scan compares the videos found on the device with
 * those stored in the database, updates the database, and then posts back to the main thread.
 * There it refills or rebuilds the grid and starts a second thread that analyses the newly found
 * videos. A receiver lives from onCreate to onDestroy and handles broadcasts for sorting,
 * rescanning and split-view changes. The volatile inInitVideos flag is shared by the main thread
 * and the scan thread so that only one scan runs at a time.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.activity.MtAllInfoViewActivity;
import jp.co.dradania.exilimanalyzerforgolf.activity.PlayOneVideoActivity;
import jp.co.dradania.exilimanalyzerforgolf.activity.WWCasioApplication;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SimpleVideoAdapterListener;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SquareItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSwipeRefreshLayout;

public class CasioFirstFragment extends Fragment {

    /**
     * Set in onCreate and read by both worker threads, so it must be assigned before any scan
     * starts.
     */
    private Context mContext;
    private RecyclerView mGridView;
    private View noVideoView;

    private Handler handler;

    private WWSwipeRefreshLayout mSwipeRefreshLayout;

    private GolfVideoGridViewAdapter videoAdapter;
    private List<WWVideoInfo> mVideosArrayList;

    private GridLayoutManager layoutManager;
    /**
     * Volatile because the scan thread clears it and the main thread reads it in
     * checkDeviceVideos.
     */
    private volatile boolean inInitVideos;

    /**
     * Action and extra for the split-view broadcast; the receiver reads the extra with a default
     * of false.
     */
    public static final String ACTION_SPLIT_VIEW_VISIBLE = "split_views_visable";
    public static final String DATA_SPLIT_VISIBLE = "split_views_data";

    /**
     * Registered on the activity in onCreate rather than with the view, so it keeps receiving
     * while the view is destroyed and recreated, until onDestroy.
     */
    private CasioSingleVideosSortReceiver sortReceiver;

    /**
     * Factory that attaches an empty arguments bundle.
     */
    public static CasioFirstFragment getFragment() {
        Bundle args = new Bundle();
        CasioFirstFragment fragment = new CasioFirstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread in onCreate, so every runnable posted through it (scan
        // results, delayed rescans) runs on the main thread and may touch views.
        handler = new Handler();
        mContext = getContext();
        sortReceiver = new CasioSingleVideosSortReceiver(getActivity());
        sortReceiver.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan is asynchronous, so the counts below come from the list as it stood before this
        // scan finished, or are 0 if nothing has loaded yet.
        checkDeviceVideos();

        int videoCount = 0;
        int videoSplitCount = 0;

        // Null when nothing has loaded or the last load was empty; both counts then stay 0.
        if (mVideosArrayList != null) {
            videoCount = mVideosArrayList.size();
            for (WWVideoInfo videoInfo : mVideosArrayList) {
                // A video counts toward the split total when isEdit is 1.
                if (videoInfo.isEdit == 1)
                    videoSplitCount++;
            }
        }

        // The count is part of the action string and the value is always 1, so 4 videos with 1
        // edited send "シングル動画数4" and "ライン表示シングル動画数1".
        Tracker tracker = ((WWCasioApplication) getActivity().getApplication()).getDefaultTacker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("動画数")
                .setAction("シングル動画数" + videoCount)
                .setValue(1);
        tracker.send(eventBuilder.build());

        eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("動画数")
                .setAction("ライン表示シングル動画数" + videoSplitCount)
                .setValue(1);

        tracker.send(eventBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second call from unregistering the receiver twice.
        if (sortReceiver != null) {
            sortReceiver.unRegister();
            sortReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so the MATCH_PARENT params are set by hand on the next lines.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_first, null);
        ScreenUtil.initScale(mainView);
        mainView.setLayoutParams(param);

        mSwipeRefreshLayout = (WWSwipeRefreshLayout) mainView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.indicator);

        mGridView = (RecyclerView) mainView.findViewById(R.id.gridView);
        noVideoView = mainView.findViewById(R.id.noVideoLinearLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkDeviceVideos();
            }
        });

        // Only a fresh creation starts the delayed scan with the spinner shown; a restored
        // fragment relies on the scan from onResume.
        if (savedInstanceState == null) {
            // If a scan is already running, checkDeviceVideos does nothing, and the running scan
            // turns the spinner off when it posts back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    checkDeviceVideos();
                }
            }, 300);

        }

        return mainView;
    }

    /**
     * Runs on the main thread from the scan's posted runnable and reads the rows the scan just
     * wrote.
     */
    private void initFirstFragmentViews() {
        List<WWVideoInfo> list = DBHelper.getInstance(mContext).getVideos();
        // A null or empty result takes the else branch, which resets the grid and shows the
        // placeholder.
        if (list != null && list.size() > 0) {
            // The adapter was built around this same list instance, so it is refilled in place
            // rather than replaced, as long as the grid on screen still holds it.
            if (videoAdapter != null && this.mVideosArrayList != null && mGridView.getAdapter() == videoAdapter) {
                this.mVideosArrayList.clear();
                this.mVideosArrayList.addAll(list);
                videoAdapter.onVideosUpdated();
            } else {
                // First non-empty load, the first load after an empty one, or the first into a
                // view made again. This builds the adapter, span count and decoration from scratch.
                this.mVideosArrayList = list;
                videoAdapter = new GolfVideoGridViewAdapter(getContext(), mVideosArrayList, GolfVideoGridViewAdapter.MODEL_CHOICE_NORMAL, new SimpleVideoAdapterListener() {
                    @Override
                    public void onSourceLoaded(boolean sourceLoaded) {
                        // The adapter reports whether it has content; the no-videos placeholder is
                        // hidden exactly when it does.
                        noVideoView.setVisibility(sourceLoaded ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onItemClicked(int position, WWVideoInfo videoInfo) {
                        // A video with a file path opens the player with a one-item playlist and
                        // its video_id; one without a path opens the info screen with the id under
                        // key_value_1.
                        if (!TextUtils.isEmpty(videoInfo.video_path)) {
                            Intent intent = new Intent(mContext, PlayOneVideoActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> playList = new ArrayList<>();
                            playList.add(videoInfo.video_path);
                            bundle.putStringArrayList("key_playlist", playList);
                            intent.putExtras(bundle);
                            intent.putExtra("video_id", videoInfo.video_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, MtAllInfoViewActivity.class);
                            intent.putExtra("key_value_1", videoInfo.video_id);
                            startActivity(intent);
                        }
                    }
                });

                // Columns depend on the saved split preference, device type and orientation: split
                // gives 2 on a tablet and 1/2 on a phone (portrait/landscape); otherwise 5/8 on a
                // tablet and 3/5 on a phone. For example, a phone in landscape without split gets
                // 5.
                int spanSize;
                boolean splitVisible = SharedPreferencesUtil.getVideoSplitVisible(getContext());
                if (splitVisible) {
                    if (WWUitls.isTablet(getContext())) {
                        spanSize = getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT ?  2 : 2;
                    } else {
                        spanSize = getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
                    }
                } else {
                    if (WWUitls.isTablet(getContext())) {
                        spanSize = getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT ? 5 : 8;
                    } else {
                        spanSize = getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
                    }
                }

                // Kept in a field so setSplitViewVisible can change the span count later without
                // rebuilding.
                layoutManager = new GridLayoutManager(getContext(), spanSize);
                // The grid keeps its decoration when the list empties and the adapter is dropped.
                if (mGridView.getItemDecorationCount() == 0) {
                    mGridView.addItemDecoration(new SquareItemDecoration(getContext()));
                }
                mGridView.setLayoutManager(layoutManager);
                mGridView.setAdapter(videoAdapter);
            }
        } else {
            // Dropping the adapter and list makes the next non-empty load take the rebuild branch.
            mGridView.setAdapter(null);
            videoAdapter = null;
            mVideosArrayList = null;
            noVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the column count and the adapter's filter only when a grid exists. It takes the
     * visibility from the broadcast, not the saved preference, using the same span table as
     * initFirstFragmentViews.
     */
    private void setSplitViewVisible(boolean visible) {
        if (videoAdapter != null && layoutManager != null) {
            int spanSize;
            if (visible) {
                if (WWUitls.isTablet(getContext())) {
                    spanSize = getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT ?  2 : 2;
                } else {
                    spanSize = getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
                }
            } else {
                if (WWUitls.isTablet(getContext())) {
                    spanSize = getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT ? 5 : 8;
                } else {
                    spanSize = getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
                }
            }

            layoutManager.setSpanCount(spanSize);

            // The adapter is told whether to show only videos with point data.
            videoAdapter.showOnlyMt(visible);
        }

        // The analytics event is sent even when there is no grid to change.
        Tracker tracker = ((WWCasioApplication) getActivity().getApplication()).getDefaultTacker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("ポイント表示フィルタ選択")
                .setAction(visible ? "ポイントデータあり" : "ポイントデータなし")
                .setValue(1);
        tracker.send(eventBuilder.build());
    }

    private void checkDeviceVideos() {
        // Keeps the refresh gesture, onResume and the broadcasts from starting overlapping scans.
        // The flag is set here, on the main thread, before the scan starts.
        if (!inInitVideos) {
            inInitVideos = true;
            CheckVideosThread thread = new CheckVideosThread();
            thread.start();
        }
    }

    /**
     * Starts the analysis on its own thread and returns at once, so the main thread is not held up
     * by it.
     */
    private void initBvhMtData(List<WWVideoInfo> bvhArrayList) {
        MtBvhFilesInitThread initThraed = new MtBvhFilesInitThread(bvhArrayList);
        initThraed.start();
    }

    /**
     * Runs the database and device scan off the main thread. It then returns to the main thread
     * for all view work.
     */
    class CheckVideosThread extends Thread {

        DBHelper dbHelper;

        public CheckVideosThread() {
            // Fetched on the constructing (main) thread and used from run().
            dbHelper = DBHelper.getInstance(mContext);
        }

        @Override
        public void run() {
            List<WWVideoInfo> videosListForDb = dbHelper.getAllVideos();
            // The stored list is passed to the device scan; a null result counts as a failed scan.
            List<WWVideoInfo> videosListForDevice = WWVideoUtils.getVideoList(mContext, videosListForDb);
            final List<WWVideoInfo> insertList = new ArrayList<>();
            List<WWVideoInfo> deleteList = new ArrayList<>();

            // Any stored video whose video_id is missing from the device list is removed. For
            // example, stored {a,b,c} against device {b,c,d} deletes a. A failed scan (null) removes
            // nothing.
            if (videosListForDevice != null && videosListForDb != null && videosListForDb.size() > 0) {
                if (videosListForDevice != null && videosListForDevice.size() > 0) {
                    for (WWVideoInfo dbInfo : videosListForDb) {
                        boolean needDeleted = true;
                        for (WWVideoInfo videoInfo : videosListForDevice) {
                            if (dbInfo.video_id.equals(videoInfo.video_id)) {
                                needDeleted = false;
                                break;
                            }
                        }
                        if (needDeleted)
                            deleteList.add(dbInfo);
                    }
                } else {
                    // When the device list is empty, every stored video is deleted.
                    deleteList.addAll(videosListForDb);
                }

                // Deletion runs only when the scan succeeded and the database had rows; an empty
                // database skips it.
                dbHelper.removeVideInfos(deleteList);
            }

            // Only videos new to the database are analysed: insertMtGraph adds a row each time.
            if (videosListForDevice != null) {
                for (WWVideoInfo videoInfo : videosListForDevice) {
                    // This check must run before insertVideoInfos below; once that call has run,
                    // every scanned video would already be found and none would be analysed.
                    if (dbHelper.getVideoById(videoInfo.video_id) == null) {
                        insertList.add(videoInfo);
                    }
                }
            }
            // Writes the whole scan list, including videos already stored, not just insertList.
            dbHelper.insertVideoInfos(videosListForDevice);
            // CasioSecondFragment listens for this action and reloads its pair list.
            mContext.sendBroadcast(new Intent("two_videos_updated"));

            // Cleared before the UI post, so a new scan may start before this scan's results reach
            // the grid.
            inInitVideos = false;

            // Grid and spinner updates must happen on the main thread, so they go through the
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Once the tab has gone, only the new videos' analysis is left to do.
                    if (isAdded()) {
                        initFirstFragmentViews();
                    }
                    initBvhMtData(insertList);
                }
            });
        }
    }

    /**
     * Analyses new videos whose isSpilited is 1 and stores all results with one insertMtGraph
     * call. For example, 3 new videos of which 2 are split, with one analysis returning null, give
     * one stored row.
     */
    class MtBvhFilesInitThread extends Thread {

        private List<WWVideoInfo> bvhArrayList;
        private DBHelper dbHelper;

        public MtBvhFilesInitThread(List<WWVideoInfo> bvhArrayList) {
            this.bvhArrayList = bvhArrayList;
            dbHelper = DBHelper.getInstance(mContext);
        }

        @Override
        public void run() {
            // A null or empty list writes nothing.
            if (bvhArrayList != null && bvhArrayList.size() > 0) {
                List<GolfResult> pointList = new ArrayList<>();
                for (WWVideoInfo videoInfo : bvhArrayList) {
                    if (videoInfo.isSpilited == 1) {
                        GolfResult point = WWVideoUtils.initBvhFileByGolfResult(mContext, videoInfo);
                        if (point != null)
                            pointList.add(point);
                    }
                }

                dbHelper.insertMtGraph(pointList);
            }
        }
    }

    /**
     * Handles the sort, rescan and split-view broadcasts for this tab.
     */
    class CasioSingleVideosSortReceiver extends BroadcastReceiver {

        private Context context;

        /**
         * The activity passed from onCreate; the same context registers and unregisters, so both
         * calls match.
         */
        public CasioSingleVideosSortReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                if (action.equals("single_videos_sort")) {
                    // Both extras default to 1, and desc_type 1 means descending by date.
                    int sortType = intent.getIntExtra("sort_type", 1);
                    int descByDate = intent.getIntExtra("desc_type", 1);

                    // Stored in shared static fields before setOrderBy is called, so the choice is
                    // kept even when no adapter exists yet.
                    DefaultValues.singleVideosSortType = sortType;
                    DefaultValues.singleVideoDesc = descByDate == 1;

                    if (videoAdapter != null) {
                        videoAdapter.setOrderBy();
                    }
                }

                // A return from another app rescans with the spinner shown, using the same 300 ms
                // delay as first creation.
                if (action.equals("from_other_app")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            checkDeviceVideos();
                        }
                    }, 300);
                }

                // Storage permission arriving later triggers the scan that could not read the
                // device before.
                if (action.equals("storage_permissions_granted")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            checkDeviceVideos();
                        }
                    }, 300);
                }

                if (action.equals(ACTION_SPLIT_VIEW_VISIBLE)) {
                    boolean visible = intent.getBooleanExtra(DATA_SPLIT_VISIBLE, false);
                    setSplitViewVisible(visible);
                }
            }
        }

        /**
         * Subscribes to the four actions handled in onReceive.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("single_videos_sort");
            filter.addAction("from_other_app");
            filter.addAction("storage_permissions_granted");
            filter.addAction(ACTION_SPLIT_VIEW_VISIBLE);
            context.registerReceiver(this, filter);
        }

        public void unRegister() {
            context.unregisterReceiver(this);
        }

    }

}
