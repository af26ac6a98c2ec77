/*
 * Backs the favorites list with swipe rows from BaseSwipeAdapter. generateView inflates a row, and
 * fillValues binds the title, date/source and thumbnail and wires the pulled-out delete area. A
 * delete tap records that row's SwipeLayout and asks the hosting Myfavors activity to remove the
 * item. removeItem then drops the entry by position, refreshes and closes the recorded row. The
 * context must be a Myfavors, or the cast on a delete tap throws.
 */
package com.torreto.lianxue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.torreto.lianxue.R;
import com.torreto.lianxue.activity.Myfavors;
import com.torreto.lianxue.model.NewsItem;

import java.util.List;

/**
* 我的收藏
*/
public class FavorListAdapter extends BaseSwipeAdapter {
	
	Context context;
	List<NewsItem> favors;
	SwipeLayout swipeLayout;

	public FavorListAdapter(Context context, List<NewsItem> list) {
		this.context = context;
		this.favors = list;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Tells the base adapter which child in each row is the swipe layout it opens and closes.
		return R.id.sl_content;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Only inflates the row; fillValues does all the binding, for new and recycled rows alike.
		return View.inflate(context, R.layout.favorslist_item_layout, null);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		TextView titleView=(TextView) convertView.findViewById(R.id.title_tv);
		TextView dateView=(TextView) convertView.findViewById(R.id.date_tv);
		LinearLayout delete=(LinearLayout) convertView.findViewById(R.id.del_ll);
		// The field is set only by a delete tap, so it refers to the row whose item is removed.
		final SwipeLayout rowLayout = (SwipeLayout) convertView.findViewById(R.id.sl_content);
		ImageView imageView=(ImageView) convertView.findViewById(R.id.pic);
		// PullOut slides the delete area in beside the content as the row is dragged, instead of
		// revealing it underneath.
		rowLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		Glide.with(context).load(favors.get(position).getThumb()).into(imageView);
		// The listener captures the position of the current bind, so it is correct only until the
		// list changes and the rows are rebound.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeLayout = rowLayout;
				((Myfavors)context).removeFavor(favors.get(position).getId(),position);
			}
		});
		titleView.setText(favors.get(position).getTitle());
		dateView.setText(favors.get(position).getDate()+"/"+favors.get(position).getSource());
	}
	
	/**
	 * Removes by position and refreshes. swipeLayout must already be set by a delete tap.
	 */
	public void removeItem(int position){
		// Removing shifts later items down by one; notifyDataSetChanged rebinds the rows, so their
		// captured positions match again.
		favors.remove(position);
		notifyDataSetChanged();
		swipeLayout.close();
	}

	@Override
	public int getCount() {
		return favors.size();
	}

	@Override
	public Object getItem(int position) {
		return favors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class FavorViewHolder{
		TextView titleView;
		TextView dateView;
	}

}
