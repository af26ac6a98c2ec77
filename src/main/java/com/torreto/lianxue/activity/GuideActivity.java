/*
 * Shows a three-page swipeable introduction with a row of indicator dots, then opens the login
 * screen. The pages are inflated once and given to the pager through the adapter, while the page
 * listener keeps the dots, the skip button and the last page's entry area in step with the
 * selected page. Leaving by skip or from the last page clears the pages, starts LoginActivity,
 * marks the guide as seen and finishes.
 */
package com.torreto.lianxue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.UserPrefs;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static GuideActivity instance=null;
	
	private ViewGroup rootView,dotContainer;
	private ArrayList<View> pageViews;
	private ViewPager guidePager;
	private ImageView[] dots;
	
	ImageView skipButton;
	LinearLayout guideBar; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stores this instance for outside access; the guide is then marked as seen as soon as it
		// is created, before the user reaches the end.
		instance=this;
		
		//标识可以启动应用启动页
		UserPrefs.setGuided(true);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pageViews = new ArrayList<View>();

		pageViews.add(inflater.inflate(R.layout.guide_page_item00, null));
		pageViews.add(inflater.inflate(R.layout.guide_page_item01, null));
		pageViews.add(inflater.inflate(R.layout.guide_page_item02, null));

		// One dot per page, so adding a page layout above also adds a dot.
		dots = new ImageView[pageViews.size()];

		rootView = (ViewGroup) inflater.inflate(R.layout.guideactivity, null);

		skipButton = (ImageView) rootView.findViewById(R.id.skip_btn);

		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit as the last page's entry area: the pages are cleared, login starts,
				// and the guide is marked as seen again before finishing.
				pageViews.clear();
	    	    Intent i = new Intent(GuideActivity.this, LoginActivity.class);
	    	    startActivity(i);
				UserPrefs.setGuided(true);
				GuideActivity.this.finish();
			}
		});
		// 引导点

		dotContainer = (ViewGroup) rootView.findViewById(R.id.viewGroup);

		guidePager = (ViewPager) rootView.findViewById(R.id.guidePages);
		// Dots are created in code and added to the container; only the first starts white,
		// meaning selected, and the rest start grey.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView dotView = new ImageView(this);
			dotView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			dotView.setPadding(15, 0, 15, 0);
			dots[i] = dotView;

			if (i == 0) {
				// 默认选中第一张图片
				dots[i].setImageResource(R.drawable.guidepoint_white);
			} else {
				dots[i].setImageResource(R.drawable.guidepoint_grey);
			}

			// 把点加入到ViewGroup中
			dotContainer.addView(dots[i]);
		}

		// The root layout, with the dots already added, becomes the content before the pager gets
		// its adapter.
		setContentView(rootView);
		guidePager.setAdapter(new GuidePagerAdapter());

		// 设置监听事件
		guidePager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Serves the pre-inflated pages: instantiateItem adds the view for a position and returns that
	 * view as its key, so isViewFromObject can compare by identity, and destroyItem removes the
	 * same view.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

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
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With three pages, selecting position 2 hides the dots and the skip button and gives
			// the last page's entry area the same exit as skip; that listener is set again each
			// time the page is selected.
			if (position == dots.length - 1) {
				dotContainer.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.guide_page_to_index)).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								pageViews.clear();
				        	    Intent i = new Intent(GuideActivity.this, LoginActivity.class);
				        	    startActivity(i);
								UserPrefs.setGuided(true);
								GuideActivity.this.finish();
							}
						});
				skipButton.setVisibility(View.GONE);
			} else {
				skipButton.setVisibility(View.VISIBLE);
				dotContainer.setVisibility(View.VISIBLE);
			}

			// 循环设置当前点的图片为选中，其他的设置为未选中
			for (int i = 0; i < dots.length; i++) {
				dots[position].setImageResource(R.drawable.guidepoint_white);
				if (position != i) {
					dots[i].setImageResource(R.drawable.guidepoint_grey);
					dots[i].destroyDrawingCache();
				}
			}

		}
	}
}
