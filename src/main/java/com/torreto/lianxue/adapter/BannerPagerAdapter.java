/*
 * Pages banner images in a ViewPager. The constructor inflates one header_item view per banner up
 * front. instantiateItem attaches the view for a position, loads the banner thumbnail with Glide,
 * and on tap opens WebviewActivity with the banner's title, id and isNews. notifyDataSetChanged
 * sets pendingRefreshes to the page count, so that many following getItemPosition calls answer
 * POSITION_NONE and make the pager rebuild its pages.
 */
package com.torreto.lianxue.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.activity.WebviewActivity;
import com.torreto.lianxue.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * banner轮播适配器
 */
public class BannerPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList<View> pageViews;
	private Context context;
	private List<Banner> banners;
	/**
	 * Counts the getItemPosition calls that must still answer POSITION_NONE after the latest
	 * refresh.
	 */
	private int pendingRefreshes = 0;

	public BannerPagerAdapter(Context context, List<Banner> banners) {
		this.context = context;
		this.banners = banners;
		pageViews = new ArrayList<View>();
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// The page count comes from pageViews and is fixed at the size of banners here; later
		// changes to the list add or remove no pages.
		for (int i = 0; i < banners.size(); i++) {
			pageViews.add(inflater.inflate(R.layout.header_item, null));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		pendingRefreshes = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pageViews != null ? pageViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No pager state is kept, so after a restore the pages are built again from their positions.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Once the count reaches zero, the superclass answer applies again, which leaves existing
		// pages in place.
		if (pendingRefreshes > 0) {
			pendingRefreshes--;
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}

	/**
	 * The view is only detached; it stays in pageViews and is added again by instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(pageViews.get(position));
		ImageView image = (ImageView) pageViews.get(position).findViewById(
				R.id.image);

		// Glide is given the application context, so the load is not bound to the hosting
		// activity's lifecycle.
		Glide.with(
				context.getApplicationContext()).load(banners.get(position).getThumb()).into(image);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						WebviewActivity.class)
						.putExtra("title", banners.get(position).getTitle())
						.putExtra("isNews", true)
						.putExtra("id", banners.get(position).getId()));
			}
		});
		return pageViews.get(position);
	}

}
