/*
 * Shows a list of video pairs in a RecyclerView, optionally preceded by a header item whose image
 * gets the click listener passed in. The constructor decides once, from tablet status and
 * orientation, whether that header exists. Every position-to-index step then subtracts one when it
 * does. Each pair row shows the pair's add date, two thumbnails or placeholder dates, and
 * per-video flags. Tapping a row starts one of two activities, depending on whether both videos
 * have a path. The list is kept by reference, so changes made to it appear only after the adapter
 * is notified.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.activity.MtAllInfoViewActivity;
import jp.co.dradania.exilimanalyzerforgolf.activity.PlayTwoVideoActivity;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

public class TwoVideosAdapter extends GolfRecyclerAdapter {

    private ImageLoader imageLoader;
    private List<TwoVideoInfo> list;
    private View.OnClickListener addBtnClickListener;
    /**
     * True unless the device is a tablet in landscape. This is the same rule
     * TwoVideoSpanSizeLookup uses, so both agree on whether position 0 is the header when they
     * drive the same grid.
     */
    private boolean hasHeader;

    public TwoVideosAdapter(Context context, View.OnClickListener listener, List<TwoVideoInfo> _list) {
        super(context);
        if (!WWUitls.isTablet(context) ||
                context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            hasHeader = true;
        } else {
            hasHeader = false;
        }
        addBtnClickListener = listener;
        list = _list;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Returns the same list instance the constructor received, not a copy.
     */
    public List<TwoVideoInfo> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        // The header adds one slot, and a null list counts as empty. For example, a header plus
        // three pairs gives 4, and a header with a null list gives 1.
        int count = 0;
        if (hasHeader) {
            count++;
        }
        if (list != null) {
            count += list.size();
        }
        return count;
    }

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when hasHeader is set. Without a header
        // every position is a pair row.
        if (position == 0 && hasHeader) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header layout is used for TYPE_HEADER and the pair layout for every other type.
        if(viewType==TYPE_HEADER)
            holder = new TwoVideoHeaderHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_two_video_header,parent,false));
        else
            holder = new TwoVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_two_video,parent,false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Switches on the holder's own view type, which matches the layout chosen in
        // onCreateViewHolder.
        switch (holder.getItemViewType()){
            case TYPE_HEADER:
                ((TwoVideoHeaderHolder)holder).addImageView.setOnClickListener(addBtnClickListener);
                break;
            case TYPE_NORMAL:
                // Final so the click listener below can capture the pair bound here. Each bind
                // replaces the listener, so a reused holder always opens the pair it currently
                // shows.
                final TwoVideoInfo twoVideoInfo;
                // With a header at position 0, adapter position i is one past the list index.
                // Position 1 therefore binds list.get(0).
                if (hasHeader) {
                    twoVideoInfo = list.get(i - 1);
                } else {
                    twoVideoInfo = list.get(i);
                }
                ((TwoVideoViewHolder)holder).timeTextView1.setText(WWVideoUtils.getVideoDateYearMonth(twoVideoInfo.addDate));
                ((TwoVideoViewHolder)holder).timeTextView2.setText(WWVideoUtils.getVideoDateDay(twoVideoInfo.addDate));
                ((TwoVideoViewHolder)holder).timeTextView3.setText(WWVideoUtils.getVideoDateWeek(twoVideoInfo.addDate));
                //视频，使用缩略图；没视频，使用标识，展示视频的拍摄时间
                if (TextUtils.isEmpty(twoVideoInfo.videoInfo1.video_path)) {
                    ((TwoVideoViewHolder)holder).noVideoLayout1.setVisibility(View.VISIBLE);
                    ((TwoVideoViewHolder)holder).dateTextView1.setText(dateFormat(twoVideoInfo.videoInfo1.video_date));
                } else {
                    ((TwoVideoViewHolder)holder).noVideoLayout1.setVisibility(View.GONE);
                    imageLoader.displayImage("file://" + twoVideoInfo.videoInfo1.thumbImgPath, ((TwoVideoViewHolder)holder).imageView1, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
                }
                // The second video follows the same rule as the first. An empty video_path shows
                // the placeholder with video_date passed through dateFormat. Otherwise the
                // placeholder is hidden and the thumbnail is loaded.
                if (TextUtils.isEmpty(twoVideoInfo.videoInfo2.video_path)) {
                    ((TwoVideoViewHolder)holder).noVideoLayout2.setVisibility(View.VISIBLE);
                    ((TwoVideoViewHolder)holder).dateTextView2.setText(dateFormat(twoVideoInfo.videoInfo2.video_date));
                } else {
                    ((TwoVideoViewHolder)holder).noVideoLayout2.setVisibility(View.GONE);
                    imageLoader.displayImage("file://" + twoVideoInfo.videoInfo2.thumbImgPath, ((TwoVideoViewHolder)holder).imageView2, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
                }
                //来源类型为2时，编辑flag隐藏，备注标签展示
                if (twoVideoInfo.videoInfo1.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
                    ((TwoVideoViewHolder)holder).editImageView1.setVisibility(View.GONE);
                    ((TwoVideoViewHolder)holder).cmtFlag1.setVisibility(View.VISIBLE);
                    ((TwoVideoViewHolder)holder).cmtFlag1.setText(TextUtils.isEmpty(twoVideoInfo.videoInfo1.cmtFlag) ? "" : twoVideoInfo.videoInfo1.cmtFlag);
                } else {
                    ((TwoVideoViewHolder)holder).cmtFlag1.setVisibility(View.GONE);
                    ((TwoVideoViewHolder)holder).editImageView1.setVisibility(twoVideoInfo.isEdit1 == 1 ? View.VISIBLE : View.GONE);
                    ((TwoVideoViewHolder)holder).cmtFlag1.setText("");
                }
                // Same rule as the first video. An only-MT source hides the edit icon and shows
                // cmtFlag, with a null or empty value becoming "". Otherwise the comment label is
                // hidden and cleared, and the edit icon follows isEdit2 == 1. Both branches set
                // every view involved, because a holder may still show another row's state.
                if (twoVideoInfo.videoInfo2.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
                    ((TwoVideoViewHolder)holder).editImageView2.setVisibility(View.GONE);
                    ((TwoVideoViewHolder)holder).cmtFlag2.setVisibility(View.VISIBLE);
                    ((TwoVideoViewHolder)holder).cmtFlag2.setText(TextUtils.isEmpty(twoVideoInfo.videoInfo2.cmtFlag) ? "" : twoVideoInfo.videoInfo2.cmtFlag);
                } else {
                    ((TwoVideoViewHolder)holder).cmtFlag2.setVisibility(View.GONE);
                    ((TwoVideoViewHolder)holder).editImageView2.setVisibility(twoVideoInfo.isEdit2 == 1 ? View.VISIBLE : View.GONE);
                    ((TwoVideoViewHolder)holder).cmtFlag2.setText("");
                }
                //设置star flag
                ((TwoVideoViewHolder)holder).starImageView1.setVisibility(twoVideoInfo.videoInfo1.isFavorate == 1 ? View.VISIBLE : View.GONE);
                ((TwoVideoViewHolder)holder).starImageView2.setVisibility(twoVideoInfo.videoInfo2.isFavorate == 1 ? View.VISIBLE : View.GONE);
                //是否为拆分视频
                ((TwoVideoViewHolder)holder).isSplitImg1.setVisibility(twoVideoInfo.videoInfo1.isSpilited == 1 ? View.VISIBLE : View.GONE);
                ((TwoVideoViewHolder)holder).isSplitImg2.setVisibility(twoVideoInfo.videoInfo2.isSpilited == 1 ? View.VISIBLE : View.GONE);

                //set listener
                ((TwoVideoViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If either video has no path, the pair cannot be played side by side, so
                        // the info screen opens instead of the player.
                        if (TextUtils.isEmpty(twoVideoInfo.videoInfo1.video_path) || TextUtils.isEmpty(twoVideoInfo.videoInfo2.video_path)) {
                            Intent intent = new Intent(context, MtAllInfoViewActivity.class);
                            // The extras carry the video_id values taken from the two WWVideoInfo
                            // objects, together with a true flag under itemIs_TwoValue.
                            intent.putExtra("key_value_1", twoVideoInfo.videoInfo1.video_id);
                            intent.putExtra("key_value_2", twoVideoInfo.videoInfo2.video_id);
                            intent.putExtra("itemIs_TwoValue", true);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PlayTwoVideoActivity.class);
                            Bundle bundle = new Bundle();
                            // Paths go in slot order, first video then second, so index 0 of
                            // key_playlist is always videoInfo1.
                            ArrayList<String> playList = new ArrayList<>();
                            playList.add(twoVideoInfo.videoInfo1.video_path);
                            playList.add(twoVideoInfo.videoInfo2.video_path);
                            bundle.putStringArrayList("key_playlist", playList);
                            intent.putExtras(bundle);
                            // These ids come from the pair itself (twoVideoId, videoID1,
                            // videoID2), not from its WWVideoInfo objects.
                            intent.putExtra("two_video_id", twoVideoInfo.twoVideoId);
                            intent.putExtra("video_id1", twoVideoInfo.videoID1);
                            intent.putExtra("video_id2", twoVideoInfo.videoID2);
                            context.startActivity(intent);
                        }
                    }
                });
                break;

        }

    }


    /**
     * Holds the views of one pair row. Fields ending in 1 belong to the first video and those
     * ending in 2 to the second. The three time views show year-month, day and weekday of the
     * pair's add date.
     */
    static class TwoVideoViewHolder extends RecyclerView.ViewHolder{
        TextView timeTextView1, timeTextView2, timeTextView3;
        LinearLayout noVideoLayout1;
        TextView dateTextView1;
        ImageView imageView1;
        ImageView editImageView1;
        ImageView starImageView1;
        ImageView isSplitImg1;//是否为拆分视频
        TextView cmtFlag1;//备注标签
        LinearLayout noVideoLayout2;
        TextView dateTextView2;
        ImageView imageView2;
        ImageView editImageView2;
        ImageView starImageView2;
        ImageView isSplitImg2;
        TextView cmtFlag2;

        public TwoVideoViewHolder(View itemView) {
            super(itemView);
            ScreenUtil.initScale(itemView);
            timeTextView1 = (TextView) itemView.findViewById(R.id.timeTextView1);
            timeTextView2 = (TextView) itemView.findViewById(R.id.timeTextView2);
            timeTextView3 = (TextView) itemView.findViewById(R.id.timeTextView3);
            noVideoLayout1 = (LinearLayout) itemView.findViewById(R.id.noVideoLayout1);
            dateTextView1 = (TextView) itemView.findViewById(R.id.dateTextView1);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            editImageView1 = (ImageView) itemView.findViewById(R.id.editImageView1);
            starImageView1 = (ImageView) itemView.findViewById(R.id.starImageView1);
            isSplitImg1 = (ImageView) itemView.findViewById(R.id.splitFlagImage1);
			cmtFlag1 = (TextView) itemView.findViewById(R.id.tv_cmt_flag1);
            noVideoLayout2 = (LinearLayout) itemView.findViewById(R.id.noVideoLayout2);
            dateTextView2 = (TextView) itemView.findViewById(R.id.dateTextView2);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            editImageView2 = (ImageView) itemView.findViewById(R.id.editImageView2);
            starImageView2 = (ImageView) itemView.findViewById(R.id.starImageView2);
            isSplitImg2 = (ImageView) itemView.findViewById(R.id.splitFlagImage2);
            cmtFlag2 = (TextView) itemView.findViewById(R.id.tv_cmt_flag2);
        }
    }

    /**
     * Holds only the header's add image. Its click listener is attached in onBindViewHolder, not
     * here.
     */
    static class TwoVideoHeaderHolder extends RecyclerView.ViewHolder{
        ImageView addImageView;
        public TwoVideoHeaderHolder(View itemView) {
            super(itemView);
            ScreenUtil.initScale(itemView);
            addImageView = (ImageView) itemView.findViewById(R.id.addImageView);
        }
    }

}
