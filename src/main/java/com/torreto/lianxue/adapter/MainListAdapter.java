/*
 * Binds news items into mainlist_item rows for a ListView, reusing rows through a ViewHolder kept
 * in each view's tag. getView inflates and tags a row only when none is passed in. bindViewHolder
 * then fills the title, source, date, a Glide thumbnail and the "new" badge. A null item list
 * counts as zero rows. isToday is a separate static helper that compares a date with the current
 * one at day precision.
 */
package com.torreto.lianxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 主列表Adapter
 */
public class MainListAdapter extends BaseAdapter {

	private List<NewsItem> items;
	private Context context = null;
	private LayoutInflater inflater;

	public MainListAdapter(Context context, List<NewsItem> items) {
		this.context = context;
		this.items = items;
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		// A recycled row already carries its ViewHolder in the tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mainlist_item, null);
			vh = createViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewHolder(vh, position);
		return convertView;
	}

	private void bindViewHolder(ViewHolder vh, int position) {
		// Every field is set on each bind, so a recycled row never shows values left from its
		// previous item.
		if (items != null && items.size() > 0) {
			NewsItem item=items.get(position);
			vh.titleView.setText(item.getTitle());
			vh.contentView.setText(item.getSource());
			vh.dateView.setText(item.getDate());
			// Glide is given the application context, so the load is not bound to the hosting
			// activity's lifecycle.
			Glide.with(
					context.getApplicationContext()).load(item.getThumb()).into(vh.picView);

			if (item.isNew()) {
				vh.newView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's space, so the row layout stays the same whether or
				// not the badge shows.
				vh.newView.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * 判断传入的date是否为今天的日期
	 */
	public static boolean isToday(Date date) {
		// Both dates are formatted with the same yyyy-MM-dd pattern in the default time zone, so
		// only the calendar day counts; e.g. 23:59 today and 00:01 tomorrow compare as different
		// days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dtstr = sdf.format(date);
		String todayday = sdf.format(new Date());
		return (dtstr.equals(todayday));
	}

	/**
	 * Holds the row's child views, found once in createViewHolder and stored as the row's tag.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public TextView dateView;
		public ImageView picView;
		public ImageView newView;
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder vh = new ViewHolder();
		vh.titleView = (TextView) convertView.findViewById(R.id.title_tv);
		vh.contentView = (TextView) convertView.findViewById(R.id.content_tv);
		vh.dateView = (TextView) convertView.findViewById(R.id.date_tv);
		vh.picView = (ImageView) convertView.findViewById(R.id.pic);
		vh.newView = (ImageView) convertView.findViewById(R.id.new_iv);
		return vh;
	}

}
