/*
 * Shows the tab listing video pairs from the database. The list reloads on the main thread on
 * every resume and whenever CasioFirstFragment broadcasts "two_videos_updated". Each reload is
 * re-sorted by addDate in the order stored in DefaultValues.twoVideosSortType, and the no-videos
 * placeholder is toggled. A receiver registered in onCreate and removed in onDestroy also applies
 * sort broadcasts. On a tablet in landscape, the add button opens the pair chooser.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.activity.ChooseTwoVideoActivity;
import jp.co.dradania.exilimanalyzerforgolf.activity.WWCasioApplication;
import jp.co.dradania.exilimanalyzerforgolf.adapter.TwoVideoItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.adapter.TwoVideoSpanSizeLookup;
import jp.co.dradania.exilimanalyzerforgolf.adapter.TwoVideosAdapter;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

public class CasioSecondFragment extends Fragment {

    private ImageView mAddImageView;
    private View noVideosView;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate.
     */
    private static Context mContext;

    /**
     * One listener is shared by the add button and the adapter.
     */
    private ClickListenerImpl mClickListenerImpl;
    private RecyclerView mGridView;
    private TwoVideosAdapter mAdapter;

    private List<TwoVideoInfo> mList;

    private CasioTwoVideosSortReceiver sortReceiver;

    public static CasioSecondFragment getFragment() {
        Bundle args = new Bundle();
        CasioSecondFragment fragment = new CasioSecondFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        sortReceiver = new CasioTwoVideosSortReceiver(getActivity());
        // Registered for the whole fragment lifetime, not just while the view exists.
        sortReceiver.regist();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_second, null);
        ScreenUtil.initScale(mainView);
        mainView.setLayoutParams(param);

        // Only looks up views and wires the button; the list itself is filled in onResume.
        initSecondFragmentViews(mainView);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortReceiver != null) {
            sortReceiver.unRegist();
            sortReceiver = null;
        }
    }

    private void initSecondFragmentViews(View mainView) {
        if (mainView != null) {

            noVideosView = mainView.findViewById(R.id.noVideoLinearLayout);
            mClickListenerImpl = new ClickListenerImpl();
            mGridView = (RecyclerView) mainView.findViewById(R.id.listView);
            // The add button gets a listener here only on a tablet in landscape; other
            // configurations set none here.
            if (WWUitls.isTablet(mContext) &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mAddImageView = (ImageView) mainView.findViewById(R.id.addImageView2);
                mAddImageView.setOnClickListener(mClickListenerImpl);
            }
        }
    }

    private class ClickListenerImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addImageView2:
                // Both add-button ids open the chooser for picking two videos.
                case R.id.addImageView: {
                    Intent intent = new Intent(mContext, ChooseTwoVideoActivity.class);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Sorts the list the adapter holds in place. Type 1 puts the newest addDate first and any
     * other type puts the oldest first; for example, dates d1 < d2 with type 1 give [d2, d1]. A
     * null or empty list is left alone and the adapter is not notified.
     */
    private void sortByDateType(final int type) {
        if (mList != null && mList.size() != 0) {

            Collections.sort(mList, new Comparator<TwoVideoInfo>() {
                @Override
                public int compare(TwoVideoInfo lhs, TwoVideoInfo rhs) {
                    return type == 1 ? rhs.addDate.compareTo(lhs.addDate) : lhs.addDate.compareTo(rhs.addDate);
                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload is synchronous, so unlike the single-video tab, the counts below reflect the
        // fresh list.
        getTwoVideos();

        int videos = 0;
        int videoSplit = 0;

        if (mList != null) {
            videos = mList.size();
            for (TwoVideoInfo videoInfo : mList) {
                // A pair counts once when either of its two videos is edited.
                if (videoInfo.isEdit1 == 1 || videoInfo.isEdit2 == 1) {
                    videoSplit++;
                }
            }
        }


        // The count is part of each action string and the value is 1, so 3 pairs with 2 edited
        // send "マルチ動画数3" and "ライン表示マルチ動画数2".
        Tracker tracker = ((WWCasioApplication)getActivity().getApplication()).getDefaultTacker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("動画数")
                .setAction("マルチ動画数" + videos)
                .setValue(1);
        tracker.send(eventBuilder.build());

        eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("動画数")
                .setAction("ライン表示マルチ動画数" + videoSplit)
                .setValue(1);
        tracker.send(eventBuilder.build());
    }

    private void getTwoVideos() {
        // Runs on the main thread from onResume or the receiver.
        List<TwoVideoInfo> twoVideoList = DBHelper.getInstance(mContext).getTwoVideosList();
        // The adapter holds this list instance, so it is refilled in place to keep them in sync,
        // as long as the list on screen still holds it: a view made again takes a new adapter.
        if (mAdapter != null && this.mList != null && mGridView.getAdapter() == mAdapter) {
            this.mList.clear();
            this.mList.addAll(twoVideoList);
            mAdapter.notifyDataSetChanged();
        } else {
            // First load, or the first load into a recreated view: the adapter, layout manager and
            // decoration are built for the current list view.
            this.mList = twoVideoList;
            mAdapter = new TwoVideosAdapter(mContext, mClickListenerImpl, mList);

            // A tablet uses 2 columns in both orientations; a phone uses 1 in portrait and 2 in
            // landscape.
            int spanSize;
            if (WWUitls.isTablet(getContext())) {
                spanSize = getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT ? 2 : 2;
            } else {
                spanSize = getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
            }

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanSize);
            // The width of each item in columns comes from TwoVideoSpanSizeLookup.
            layoutManager.setSpanSizeLookup(new TwoVideoSpanSizeLookup(getContext()));
            mGridView.addItemDecoration(new TwoVideoItemDecoration(getContext()));
            mGridView.setLayoutManager(layoutManager);
            mGridView.setAdapter(mAdapter);
        }
        // Reapplies the last chosen order after every reload, whichever branch ran above.
        sortByDateType(DefaultValues.twoVideosSortType);

        // The placeholder shows whenever the reloaded list is null or empty.
        if (mList != null && mList.size() > 0) {
            noVideosView.setVisibility(View.GONE);
        } else {
            noVideosView.setVisibility(View.VISIBLE);
        }
    }

    class CasioTwoVideosSortReceiver extends BroadcastReceiver {

        private Context context;

        public CasioTwoVideosSortReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                if (action.equals("two_videos_sort")) {
                    // Defaults to 1 (newest first); saving it in DefaultValues makes later reloads
                    // keep this order.
                    int sortType = intent.getIntExtra("sort_type", 1);
                    //更新数据
                    DefaultValues.twoVideosSortType = sortType;
                    sortByDateType(sortType);
                }

                // Sent by CasioFirstFragment's scan after it updates the database; the receiver
                // runs on the main thread, so the views can be updated directly.
                if (action.equals("two_videos_updated")) {
                    getTwoVideos();
                }
            }
        }

        /**
         * Subscribes to the sort and update actions handled in onReceive.
         */
        public void regist() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("two_videos_sort");
            intentFilter.addAction("two_videos_updated");
            context.registerReceiver(this, intentFilter);
        }

        public void unRegist() {
            context.unregisterReceiver(this);
        }
    }

}
