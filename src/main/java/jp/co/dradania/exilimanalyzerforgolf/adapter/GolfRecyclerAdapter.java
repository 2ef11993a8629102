/*
 * Base RecyclerView adapter that only stores a context and supplies a date-reformatting helper; as
 * written it creates no view holders, binds nothing and reports zero items.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GolfRecyclerAdapter extends RecyclerView.Adapter {

	protected Context context;

	public GolfRecyclerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return 0;
	}


	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and returns date and time on two lines without seconds, or an
	 * empty string when parsing fails.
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
}
