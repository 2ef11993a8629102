/*
 * Fills a list in which each row shows two videos side by side for choosing which to delete.
 * getView binds both cells of a TwoVideoInfo: a thumbnail or, when the video path is empty, a
 * placeholder with a reformatted date, plus favourite, edit, split and flag markers chosen from
 * the cell's fields. Tapping a row flips that TwoVideoInfo's isSelected in place, swaps the
 * selected and unselected marks, and passes the row to the TwoVideoGridAdapterListener. The
 * selection therefore lives in the shared list rather than in the adapter.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;

public class DeleteTwoVideosAdapter extends BaseAdapter {
	private Context context;
	private List<TwoVideoInfo> list;
	/**
	 * Receives every row tap after that row's isSelected flag has already been toggled.
	 */
	private TwoVideoGridAdapterListener adapterListener;
	private ImageLoader imageLoader;

	public DeleteTwoVideosAdapter(Context context, List<TwoVideoInfo> videoInfos, TwoVideoGridAdapterListener listener) {
		this.context = context;
		this.list = videoInfos;
		this.adapterListener = listener;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and every id is 0, so callers get a row's data from the listener
		// callback or their own list, not from these methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// Rows are inflated and scaled only once; later binds reuse the holder stored in the tag,
		// so each marker below is set on every bind to overwrite whatever a recycled row showed.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_delete_two_videos, null);
			ScreenUtil.initScale(convertView);
			holder = new viewHolder();
			holder.deleteRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.deleteRelativeLayout);
			holder.choseImageView = (ImageView) convertView.findViewById(R.id.choseImage);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.editImageView1 = (ImageView) convertView.findViewById(R.id.editImageView1);
			holder.starImageView1 = (ImageView) convertView.findViewById(R.id.starImageView1);
			holder.isSplitImg1 = (ImageView) convertView.findViewById(R.id.splitFlagImage1);
			holder.noVideoLayout1 = (LinearLayout) convertView.findViewById(R.id.noVideoLayout1);
			holder.dateTextView1 = (TextView) convertView.findViewById(R.id.dateTextView1);
			holder.cmtFlag1 = (TextView) convertView.findViewById(R.id.tv_cmt_flag1);

			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.editImageView2 = (ImageView) convertView.findViewById(R.id.editImageView2);
			holder.starImageView2 = (ImageView) convertView.findViewById(R.id.starImageView2);
			holder.isSplitImg2 = (ImageView) convertView.findViewById(R.id.splitFlagImage2);
			holder.noVideoLayout2 = (LinearLayout) convertView.findViewById(R.id.noVideoLayout2);
			holder.dateTextView2 = (TextView) convertView.findViewById(R.id.dateTextView2);
			holder.cmtFlag2 = (TextView) convertView.findViewById(R.id.tv_cmt_flag2);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		final TwoVideoInfo videoInfos = list.get(position);
		// An empty path means the cell has no video file: the placeholder and date are shown and
		// no thumbnail is loaded.
		if (TextUtils.isEmpty(videoInfos.videoInfo1.video_path)) {
			holder.noVideoLayout1.setVisibility(View.VISIBLE);
			holder.dateTextView1.setText(dateFormat(videoInfos.videoInfo1.video_date));
		} else {
			holder.noVideoLayout1.setVisibility(View.GONE);
			// The image loader takes a URI, so the local thumbnail path gets the file scheme
			// prefixed.
			imageLoader.displayImage("file://" + videoInfos.videoInfo1.thumbImgPath, holder.imageView1, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
		}

		if (TextUtils.isEmpty(videoInfos.videoInfo2.video_path)) {
			holder.noVideoLayout2.setVisibility(View.VISIBLE);
			holder.dateTextView2.setText(dateFormat(videoInfos.videoInfo2.video_date));
		} else {
			holder.noVideoLayout2.setVisibility(View.GONE);
			imageLoader.displayImage("file://" + videoInfos.videoInfo2.thumbImgPath, holder.imageView2, DefaultValues.VIDEO_THUMB_IMG_OPTIONS);
		}

        // Cells of SOURCE_TYPE_ONLY_MT show their flag text in place of the edit icon; other cells
        // hide the flag and clear its text so a recycled row keeps no old label.
        if (videoInfos.videoInfo1.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
            holder.editImageView1.setVisibility(View.GONE);
            holder.cmtFlag1.setVisibility(View.VISIBLE);
            holder.cmtFlag1.setText(TextUtils.isEmpty(videoInfos.videoInfo1.cmtFlag) ? "" : videoInfos.videoInfo1.cmtFlag);
        } else {
            holder.cmtFlag1.setVisibility(View.GONE);
            holder.editImageView1.setVisibility(videoInfos.isEdit1 == 1 ? View.VISIBLE : View.GONE);
            holder.cmtFlag1.setText("");
        }

        if (videoInfos.videoInfo2.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
            holder.editImageView2.setVisibility(View.GONE);
            holder.cmtFlag2.setVisibility(View.VISIBLE);
            holder.cmtFlag2.setText(TextUtils.isEmpty(videoInfos.videoInfo2.cmtFlag) ? "" : videoInfos.videoInfo2.cmtFlag);
        } else {
            holder.cmtFlag2.setVisibility(View.GONE);
            holder.editImageView2.setVisibility(videoInfos.isEdit2 == 1 ? View.VISIBLE : View.GONE);
            holder.cmtFlag2.setText("");
        }

        holder.starImageView1.setVisibility(videoInfos.videoInfo1.isFavorate == 1 ? View.VISIBLE : View.GONE);
        holder.starImageView2.setVisibility(videoInfos.videoInfo2.isFavorate == 1 ? View.VISIBLE : View.GONE);
        // These run after the source-type branches, so they keep the edit icon hidden for source
        // type 2.
        holder.editImageView1.setVisibility(videoInfos.isEdit1 == 1 && videoInfos.videoInfo1.getSourceType() != WWVideoInfo.SOURCE_TYPE_ONLY_MT ? View.VISIBLE : View.GONE);
        holder.editImageView2.setVisibility(videoInfos.isEdit2 == 1 && videoInfos.videoInfo2.getSourceType() != WWVideoInfo.SOURCE_TYPE_ONLY_MT ? View.VISIBLE : View.GONE);
        holder.isSplitImg1.setVisibility((videoInfos.videoInfo1.isSpilited == 1) ? View.VISIBLE : View.GONE);
        holder.isSplitImg2.setVisibility((videoInfos.videoInfo2.isSpilited == 1) ? View.VISIBLE : View.GONE);


		// The two selection views are always opposite, and the click handler swaps the same pair
		// again.
		holder.deleteRelativeLayout.setVisibility(videoInfos.isSelected ? View.VISIBLE : View.GONE);
		holder.choseImageView.setVisibility(videoInfos.isSelected ? View.GONE : View.VISIBLE);

		// The listener is reattached on each bind, so its captured position, row data and holder
		// always match the row currently shown.
		final viewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle writes into the shared TwoVideoInfo, so the choice survives recycling
				// and is read back on the next bind.
				videoInfos.isSelected = !videoInfos.isSelected;
				holder1.deleteRelativeLayout.setVisibility(videoInfos.isSelected ? View.VISIBLE : View.GONE);
				holder1.choseImageView.setVisibility(videoInfos.isSelected ? View.GONE : View.VISIBLE);
				adapterListener.onClicked(position, videoInfos);
			}
		});
		return convertView;
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" string into date and time on two lines, dropping the
	 * seconds; text that does not parse yields an empty string.
	 */
	protected String dateFormat(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String dateStr = "";
		try {
			Date dd = sdf.parse(date);
			sdf = new SimpleDateFormat("yyyy/MM/dd\nHH:mm", Locale.getDefault());
			dateStr = sdf.format(dd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class viewHolder {
		RelativeLayout deleteRelativeLayout;
		ImageView choseImageView;
		ImageView imageView1;
		ImageView editImageView1;
		ImageView starImageView1;
		ImageView isSplitImg1;
		LinearLayout noVideoLayout1;
		TextView dateTextView1;
        TextView cmtFlag1;
		ImageView imageView2;
		ImageView editImageView2;
		ImageView starImageView2;
		ImageView isSplitImg2;
		LinearLayout noVideoLayout2;
		TextView dateTextView2;
        TextView cmtFlag2;
	}

	/**
	 * Called after the tapped row's selection has been toggled, with that row's position and data.
	 */
	public interface TwoVideoGridAdapterListener {
		void onClicked(int videoPosition, TwoVideoInfo videoInfo);
	}
}
