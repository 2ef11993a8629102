/*
 * Displays a list of videos in a RecyclerView grid and turns taps into selection changes whose
 * rules depend on a mode fixed at construction. fixArrayList builds orderByList from list: it can
 * keep only split videos, then sorts by the global sort settings. Every public refresh method
 * reruns it before notifyDataSetChanged. Taps change the selected, isFavorate and isUnSelected
 * flags directly on the video objects, keep selectedCount in step and report to the listener. In
 * split-only mode every row uses the rectangle layout; otherwise isDateInfo entries become header
 * rows between square thumbnails.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * Exilim Analyzer for Golfビデオ選択アダプター
 */
public class GolfVideoGridViewAdapter extends GolfRecyclerAdapter {

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the value picks both the layout and the holder class.
     */
    public static final int TYPE_DATE = 0;
    public static final int TYPE_SQUARE_NORMAL = 1;
    public static final int TYPE_RECTANGLE = 2;

    /**
     * Tap modes. Normal ignores taps. Delete toggles non-favourites. Favourite ties selection to
     * the favourite flag. Two-video picking caps selection at 2 and greys the other source type.
     * Graph picking caps selection at 10.
     */
    public static final int MODEL_CHOICE_NORMAL = 0;
    public static final int MODEL_CHOICE_DELETE_VIDEOS = 1;
    public static final int MODEL_CHOICE_FAV_VIDEOS = 2;
    public static final int MODEL_CHOICE_TWO_VIDEOS = 3;
    public static final int MODEL_CHOICE_GRAPH_VIDEOS = 4;

    /**
     * Holds one of the MODEL_CHOICE values; the constructor always replaces the -1 default. A
     * value matching no case makes taps change nothing, but they still reach the listener.
     */
    private int modelType = -1;
    private ImageLoader imageLoader;
    /**
     * Number of selected items, seeded from flags already set at construction. The 2 and 10 caps
     * in the tap handlers compare against it, and greying is recomputed when it reaches 1 or 0.
     */
    private int selectedCount = 0;
    /**
     * Source list as given by the caller. It is never passed to the sorters, so its own order is
     * untouched. setUnSelectedItems walks it so that items hidden by the filter are flagged too.
     */
    private List<WWVideoInfo> list;
    /**
     * Rows actually shown, which may include entries flagged isDateInfo; null when list is null or
     * empty, which makes getItemCount report 0.
     */
    private List<WWVideoInfo> orderByList;
    private VideoAdapterListener listener;

    /**
     * Starts from the saved preference. When true, fixArrayList keeps only items with isSpilited
     * == 1 and getItemViewType uses the rectangle layout for every row.
     */
    private boolean isOnlyMt;//动作分析中复数选择时VideoGridはspiriteがある視頻のみ表示する。

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * The listener has to be non-null because getItemCount and every tap call it. Preselected
     * items are counted before the display list is built, so they already count toward the caps.
     */
    public GolfVideoGridViewAdapter(Context context, List<WWVideoInfo> listvideos, int modelType, VideoAdapterListener listener) {
        super(context);
        list = listvideos;
        this.modelType = modelType;
        this.listener = listener;

        imageLoader = ImageLoader.getInstance();
        isOnlyMt = SharedPreferencesUtil.getVideoSplitVisible(context);

        // A null list is accepted: the count stays 0 and fixArrayList sets orderByList to null.
        if (list != null) {
            for (WWVideoInfo wwVideoInfo : list) {
                if (wwVideoInfo.selected) {
                    selectedCount++;
                }
            }
        }
        fixArrayList();
    }
    //一覧を構造する
    public void showOnlyMt(boolean only) {
        // Switching without clearing keeps the selections of items the filter hides, and those
        // stay in selectedCount.
        showOnlyMt(only, false);
    }

    /**
     * Does nothing, not even a refresh, when the mode already equals only.
     */
    public void showOnlyMt(boolean only, boolean clear) {
        if (isOnlyMt != only) {
            isOnlyMt = only;
            // Clearing runs only when entering split-only mode: unsplit items about to be hidden
            // lose their selection and their count. Example: one split and one unsplit pick gives
            // selectedCount 2, then 1, and greying is recomputed from the remaining pick. If none
            // remain, getSelectedItem returns null and all greying clears. getSelectedItem still
            // reads the old orderByList here because fixArrayList runs afterwards.
            if (isOnlyMt && clear && orderByList != null) {
                for (WWVideoInfo videoInfo : list) {
                    if (videoInfo.isSpilited == 0 && videoInfo.selected) {
                        selectedCount--;
                        videoInfo.selected = false;
                    }
                }
                setUnSelectedItems(getSelectedItem());
            }
            // Rebuilt whether or not anything was cleared, because the filter itself changed.
            fixArrayList();
            notifyDataSetChanged();
        }
    }

    /**
     * Reads DefaultValues.singleVideosSortType and singleVideoDesc at call time, so callers change
     * those globals first.
     */
    public void setOrderBy() {
        fixArrayList();
        notifyDataSetChanged();
    }

    /**
     * Needed after the caller changes the shared list, because orderByList is only rebuilt by
     * fixArrayList.
     */
    public void onVideosUpdated() {
        fixArrayList();
        notifyDataSetChanged();
    }

    /**
     * Builds the display list in two steps: filter into a fresh list, then hand that list to the
     * WWVideoUtils sort chosen by the global sort type.
     */
    private void fixArrayList() {
        if (list == null || list.size() == 0) {
            orderByList = null;
        } else {
            ArrayList<WWVideoInfo> listtemp = new ArrayList<WWVideoInfo>();
            if (isOnlyMt) {
                for (WWVideoInfo wwVideoInfo : list) {
                    if (wwVideoInfo.isSpilited == 1) {
                        listtemp.add(wwVideoInfo);
                    }
                }
            } else {
                listtemp.addAll(list);
            }

            // Sort types 1 to 6 choose the ordering. Any other value leaves orderByList as it was,
            // so on the first build it stays null and nothing shows.
            switch (DefaultValues.singleVideosSortType) {
                case 1:
                    // The third argument is true only outside split-only mode, the only mode in
                    // which getItemViewType turns isDateInfo entries into date headers.
                    orderByList = WWVideoUtils.fixVideoArrayListByDate(listtemp, DefaultValues.singleVideoDesc, isOnlyMt ? false : true);
                    break;
                case 2:
                    orderByList = WWVideoUtils.fixVideoArrayListByFvr(listtemp, DefaultValues.singleVideoDesc);
                    break;
                case 3:
                    // Types 3, 4 and 5 share one sort and differ only in the scene-image value
                    // passed.
                    orderByList = WWVideoUtils.fixVideoArrayListBySceneImage(listtemp, DefaultValues.singleVideoDesc, DefaultValues.VIDEO_SCENE_IMAGE_VALUE_1);
                    break;
                case 4:
                    orderByList = WWVideoUtils.fixVideoArrayListBySceneImage(listtemp, DefaultValues.singleVideoDesc, DefaultValues.VIDEO_SCENE_IMAGE_VALUE_2);
                    break;
                case 5:
                    orderByList = WWVideoUtils.fixVideoArrayListBySceneImage(listtemp, DefaultValues.singleVideoDesc, DefaultValues.VIDEO_SCENE_IMAGE_VALUE_3);
                    break;
                case 6:
                    orderByList = WWVideoUtils.fixVideoArrayListByCMTOnly(listtemp, DefaultValues.singleVideoDesc);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first selected row in display order, or null. It walks orderByList, not list, so
     * a selected item the filter hides is not found. Callers use it when selectedCount is 1.
     */
    private WWVideoInfo getSelectedItem() {
        WWVideoInfo result = null;
        for (WWVideoInfo wwVideoInfo : orderByList) {
            if (wwVideoInfo.selected) {
                result = wwVideoInfo;
                break;
            }
        }
        return result;
    }

    /**
     * With one item chosen, items of the other source type (1 versus 2) are greyed out so both
     * picks share a source. Source type 3, or no selection, clears every flag. Any other source
     * type leaves the flags unchanged. Items hidden by the split-only filter are flagged too, so
     * a pick made in one mode still holds after the mode changes.
     */
    private void setUnSelectedItems(WWVideoInfo selectedItem) {
        if (selectedItem == null) {
            for (WWVideoInfo wwVideoInfo : list) {
                wwVideoInfo.isUnSelected = false;
            }
        } else {
            switch (selectedItem.getSourceType()) {
                case WWVideoInfo.SOURCE_TYPE_ONLY_VIDEO:
                    for (WWVideoInfo wwVideoInfo : list) {
                        if (wwVideoInfo.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
                            wwVideoInfo.isUnSelected = true;
                        } else {
                            wwVideoInfo.isUnSelected = false;
                        }
                    }
                    break;
                case WWVideoInfo.SOURCE_TYPE_ONLY_MT:
                    for (WWVideoInfo wwVideoInfo : list) {
                        if (wwVideoInfo.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_VIDEO) {
                            wwVideoInfo.isUnSelected = true;
                        } else {
                            wwVideoInfo.isUnSelected = false;
                        }
                    }
                    break;
                case WWVideoInfo.SOURCE_TYPE_VIDEO_MT:
                    for (WWVideoInfo wwVideoInfo : list) {
                        wwVideoInfo.isUnSelected = false;
                    }
                    break;

            }
        }
        // Rebinds every row because greying can change on rows other than the one tapped.
        this.notifyDataSetChanged();
    }

    /**
     * 获取数据长度
     */
    @Override
    public int getItemCount() {
        // Null and empty both count as 0. The listener learns on every count query whether any row
        // exists, so onSourceLoaded can be called many times.
        int counts = orderByList != null && orderByList.size() != 0 ? orderByList.size() : 0;
        listener.onSourceLoaded(counts > 0);
        return counts;
    }

    /**
     * 返回当前显示要使用的类型
     */
    @Override
    public int getItemViewType(int position) {

        // Date entries become headers only outside split-only mode; in split-only mode every row,
        // any isDateInfo entry included, uses the rectangle layout.
        int type = 0;
        if (isOnlyMt) {
            //if user choice show only spilit video ,show rectangle theme;
            type = TYPE_RECTANGLE;
        } else {
            if (orderByList.get(position).isDateInfo) {
                //if the position is show date .
                type = TYPE_DATE;
            } else {
                //if the position is show video gridview.
                type = TYPE_SQUARE_NORMAL;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Each type inflates its own layout and holder; a type outside the three constants throws,
        // and getItemViewType never returns one.
        if (viewType == TYPE_DATE) {//if the layout is show date.
            holder = new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_video_date, parent, false));
        } else if (viewType == TYPE_SQUARE_NORMAL) {//if the layout is show video gridview.
            holder = new SquareModelViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_video_square, parent, false));
        } else if (viewType == TYPE_RECTANGLE) {
            holder = new RectangleModelViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_video_graph, parent, false));
        } else {
            throw new RuntimeException("this viewType is not unknown");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is read once and captured, together with the bound position, by the click
        // listeners below.
        final WWVideoInfo item = orderByList.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_DATE:
                ((DateViewHolder) holder).yearTextView.setText(WWVideoUtils.getVideoDateYearMonth(item.video_date));
                ((DateViewHolder) holder).dayTextView.setText(WWVideoUtils.getVideoDateDay(item.video_date));
                ((DateViewHolder) holder).weekTextView.setText(WWVideoUtils.getVideoDateWeek(item.video_date));
                break;
            case TYPE_SQUARE_NORMAL:
                // An item without a video path shows the no-video panel with its date instead of a
                // thumbnail.
                if (TextUtils.isEmpty(item.video_path)) {
                    ((SquareModelViewHolder) holder).noVideoLayout.setVisibility(View.VISIBLE);
                    ((SquareModelViewHolder) holder).dateTextView.setText(dateFormat(item.video_date));
                } else {
                    ((SquareModelViewHolder) holder).noVideoLayout.setVisibility(View.GONE);
                    // Thumbnails come from thumbImgPath as a file URI, loaded through the shared
                    // ImageLoader with the thumbnail options.
                    imageLoader.displayImage("file://" + item.thumbImgPath
                            , ((SquareModelViewHolder) holder).imageView, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
                }
                // cmt进来的视频底下显示CMT文字
                if(item.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT){
                    ((SquareModelViewHolder) holder).tvCmtFlag.setVisibility(View.VISIBLE);
                    ((SquareModelViewHolder) holder).isEditImg.setVisibility(View.GONE);
                    ((SquareModelViewHolder) holder).tvCmtFlag.setText(TextUtils.isEmpty(item.cmtFlag) ? "" : item.cmtFlag);
                }
                else{
                    ((SquareModelViewHolder) holder).tvCmtFlag.setVisibility(View.GONE);
                    ((SquareModelViewHolder) holder).isEditImg.setVisibility(item.isEdit == 1 ? View.VISIBLE : View.GONE);
                    ((SquareModelViewHolder) holder).tvCmtFlag.setText("");
                }
                ((SquareModelViewHolder) holder).enableRelativeLayout.setVisibility(item.isUnSelected ? View.VISIBLE : View.GONE);
                ((SquareModelViewHolder) holder).isFavImg.setVisibility(item.isFavorate == 1 ? View.VISIBLE : View.GONE);
                ((SquareModelViewHolder) holder).isSplitImg.setVisibility(item.isSpilited == 1 ? View.VISIBLE : View.GONE);
                ((SquareModelViewHolder) holder).deleteRelativeLayout.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                //set is favorite layout visible or not in here
                ((SquareModelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    // Taps change the bound item directly and update only this holder's views,
                    // unless greying changes and setUnSelectedItems rebinds the whole list.
                    @Override
                    public void onClick(View v) {
                        // Branches on the adapter-wide mode, so every row follows the same tap
                        // rule.
                        switch (modelType) {
                            case MODEL_CHOICE_NORMAL:
                                break;
                            case MODEL_CHOICE_DELETE_VIDEOS:
                                // Favourite videos cannot be picked for deletion; tapping one
                                // leaves it unselected.
                                if (item.isFavorate == 0) {
                                    item.selected = !item.selected;
                                }
                                break;
                            case MODEL_CHOICE_FAV_VIDEOS:
                                // Selection and the favourite flag move together: selecting marks
                                // the item favourite, deselecting clears it. The star is updated
                                // here because no rebind follows.
                                item.selected = !item.selected;
                                item.isFavorate = item.selected ? 1 : 0;
                                ((SquareModelViewHolder) holder).isFavImg.setVisibility(item.isFavorate == 1 ? View.VISIBLE : View.GONE);
                                break;
                            case MODEL_CHOICE_TWO_VIDEOS:
                                // Greyed items ignore taps, though the listener calls below still
                                // run.
                                if (!item.isUnSelected) {
                                    boolean selectedTemp = !item.selected;
                                    if (selectedTemp) {
                                        // A third pick is refused: with two selected, tapping a
                                        // third leaves it unselected and selectedCount stays 2.
                                        if (selectedCount < 2) {
                                            item.selected = selectedTemp;
                                            selectedCount++;
                                        }
                                    } else {
                                        item.selected = selectedTemp;
                                        selectedCount--;
                                    }
                                    // Greying is recomputed only at counts 1 and 0; going from 1
                                    // to 2 keeps the flags set by the first pick.
                                    if (selectedCount == 1) {
                                        setUnSelectedItems(getSelectedItem());
                                    } else if (selectedCount == 0) {
                                        setUnSelectedItems(null);
                                    }
                                }
                                break;
                            case MODEL_CHOICE_GRAPH_VIDEOS:
                                // Up to ten picks, so an eleventh tap changes nothing. In this
                                // square layout no greying is applied, unlike the rectangle
                                // layout's graph branch.
                                boolean selectedTemp = !item.selected;
                                if (selectedTemp) {
                                    if (selectedCount < 10) {
                                        item.selected = selectedTemp;
                                        selectedCount++;
                                    }
                                } else {
                                    item.selected = selectedTemp;
                                    selectedCount--;
                                }
                                break;
                        }
                        ((SquareModelViewHolder) holder).deleteRelativeLayout.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                        // Both callbacks fire on every tap, including taps in normal mode and
                        // refused picks.
                        listener.onItemClicked(position, item);
                        listener.onChoiceVideoChanged();
                    }
                });
                break;
            case TYPE_RECTANGLE:
                // Without a video path a fixed graph drawable replaces the thumbnail.
                if (TextUtils.isEmpty(item.video_path)) {
                    ((RectangleModelViewHolder) holder).videoImage.setImageResource(R.drawable.img_graph);
                } else {
                    imageLoader.displayImage("file://" + item.thumbImgPath
                            , ((RectangleModelViewHolder) holder).videoImage, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
                }
                ((RectangleModelViewHolder) holder).dateTextView.setText(dateFormat(item.video_date));
                ((RectangleModelViewHolder) holder).bindFlags(item);
                ((RectangleModelViewHolder) holder).enableRelativeLayout.setVisibility(item.isUnSelected ? View.VISIBLE : View.GONE);
                ((RectangleModelViewHolder) holder).deleteRelativeLayout.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                ((RectangleModelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    // Same rules as the square layout, except that favourite changes redraw all
                    // flags through bindFlags and graph mode also applies source-type greying.
                    @Override
                    public void onClick(View v) {
                        //set is favorite layout visible or not in here
                        switch (modelType) {
                            case MODEL_CHOICE_NORMAL:
                                break;
                            case MODEL_CHOICE_DELETE_VIDEOS:
                                if (item.isFavorate == 0) {
                                    item.selected = item.selected ? false : true;
                                }
                                break;
                            case MODEL_CHOICE_FAV_VIDEOS:
                                item.selected = !item.selected;
                                item.isFavorate = item.selected ? 1 : 0;
                                ((RectangleModelViewHolder) holder).bindFlags(item);
                                break;
                            case MODEL_CHOICE_TWO_VIDEOS:
                                if (!item.isUnSelected) {
                                    boolean selectedTemp = item.selected ? false : true;
                                    if (selectedTemp) {
                                        if (selectedCount < 2) {
                                            item.selected = selectedTemp;
                                            selectedCount++;
                                        }
                                    } else {
                                        item.selected = selectedTemp;
                                        selectedCount--;
                                    }
                                    if (selectedCount == 1) {
                                        setUnSelectedItems(getSelectedItem());
                                    } else if (selectedCount == 0) {
                                        setUnSelectedItems(null);
                                    }
                                }
                                break;
                            case MODEL_CHOICE_GRAPH_VIDEOS:
                                boolean selectedTemp = item.selected ? false : true;
                                if (selectedTemp) {
                                    // With ten already selected, the tapped item stays unselected.
                                    if (selectedCount < 10) {
                                        item.selected = selectedTemp;
                                        selectedCount++;
                                    }
                                } else {
                                    item.selected = selectedTemp;
                                    selectedCount--;
                                }
                                // Graph mode applies the same source-type greying on the first
                                // pick and clears it when none remain.
                                if (selectedCount == 1) {
                                    setUnSelectedItems(getSelectedItem());
                                } else if (selectedCount == 0) {
                                    setUnSelectedItems(null);
                                }
                                break;
                        }
                        ((RectangleModelViewHolder) holder).deleteRelativeLayout.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                        listener.onItemClicked(position, item);
                        listener.onChoiceVideoChanged();
                    }
                });
                break;
        }
    }

    //显示时间自定义分隔view
    static class DateViewHolder extends RecyclerView.ViewHolder {

        /**
         * Year-month, day and weekday parts of the header date, filled from WWVideoUtils in
         * onBindViewHolder.
         */
        TextView yearTextView, dayTextView, weekTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            ScreenUtil.initScale(itemView);
            yearTextView = (TextView) itemView.findViewById(R.id.timeTextView1);
            dayTextView = (TextView) itemView.findViewById(R.id.timeTextView2);
            weekTextView = (TextView) itemView.findViewById(R.id.timeTextView3);
        }
    }
    //显示小图layout
    static class SquareModelViewHolder extends RecyclerView.ViewHolder {

        /**
         * Thumbnail with favourite, edit and split markers. deleteRelativeLayout shows selection
         * and enableRelativeLayout shows the greyed state.
         */
        ImageView imageView, isFavImg, isEditImg, isSplitImg;
        RelativeLayout deleteRelativeLayout, enableRelativeLayout;
        LinearLayout noVideoLayout;
        TextView dateTextView, tvCmtFlag;

        public SquareModelViewHolder(View itemView) {
            super(itemView);
            ScreenUtil.initScale(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            enableRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.enableRelativeLayout);
            deleteRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.deleteRelativeLayout);
            tvCmtFlag = (TextView) itemView.findViewById(R.id.tv_cmt_flag);
            isFavImg = (ImageView) itemView.findViewById(R.id.starImageView);
            isEditImg = (ImageView) itemView.findViewById(R.id.editImageView);
            isSplitImg = (ImageView) itemView.findViewById(R.id.splitFlagImage);
            noVideoLayout = (LinearLayout) itemView.findViewById(R.id.noVideoLayout);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
        }
    }

    //显示大图layout
    static class RectangleModelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Large thumbnail with flag views; bindFlags fills the flags and the adapter sets the two
         * overlays.
         */
        ImageView videoImage, ivEditFlag, ivStarFlag;
        TextView dateTextView,tvCmtFlag;
        LinearLayout editInfoLayout;
        RelativeLayout deleteRelativeLayout, enableRelativeLayout;


        public RectangleModelViewHolder(View itemView) {
            super(itemView);
            ScreenUtil.initScale(itemView);
            videoImage = (ImageView) itemView.findViewById(R.id.video_image);
            dateTextView = (TextView) itemView.findViewById(R.id.date_textview);
            enableRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.enableRelativeLayout);
            deleteRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.deleteRelativeLayout);
            editInfoLayout = (LinearLayout) itemView.findViewById(R.id.edit_info_layout);
            ivEditFlag = (ImageView) itemView.findViewById(R.id.iv_edit_flag);
            ivStarFlag = (ImageView) itemView.findViewById(R.id.iv_star_flag);
            tvCmtFlag = (TextView) itemView.findViewById(R.id.tv_cmt_flag);
        }

        /**
         * Shows the edit and star flags from the item's 0/1 fields and shows the CMT label
         * whenever cmtFlag has text, so unlike the square layout the label does not depend on
         * source type.
         */
        public void bindFlags(WWVideoInfo item) {
            //是否编辑过
            ivEditFlag.setVisibility(item.isEdit == 1 ? View.VISIBLE : View.GONE);
            //是否收藏过
            ivStarFlag.setVisibility(item.isFavorate == 1 ? View.VISIBLE : View.GONE);
            //CMT
            if(!TextUtils.isEmpty(item.cmtFlag)){
                tvCmtFlag.setVisibility(View.VISIBLE);
            }
            else{
                tvCmtFlag.setVisibility(View.GONE);
            }
            tvCmtFlag.setText(item.cmtFlag);
        }
    }
}
