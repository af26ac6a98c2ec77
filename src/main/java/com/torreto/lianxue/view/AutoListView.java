/*
 * A ListView with a pull-to-refresh header and an automatic load-more footer, each reporting to a
 * listener the caller sets. The header is measured once at construction and hidden by a negative
 * top padding equal to its height. Touch events move the state field through normal, pull, release
 * and refreshing; updateHeaderState adjusts padding and texts, and lifting the finger in the
 * release state calls onRefresh. When scrolling stops with the footer as the last visible row,
 * onLoad fires once until finishLoadMore is called. A refresh ends with finishRefresh, and each
 * page ends with finishLoadMore plus setResultSize, which alone decides whether more pages are
 * requested.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreto.lianxue.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public final static int MODE_AUTO = 0;
	public final static int MODE_MANUAL = 1;

	/**
	 * Extra pixels beyond the header height that a pull must cover before letting go triggers a
	 * refresh.
	 */
	private final static int DEFAULT_PULL_DISTANCE = 20;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private LayoutInflater inflater;

	private TextView lastUpdateText;
	private View headerView;
	private ImageView arrowImage;
	private ProgressBar refreshProgress;
	private TextView tipText;

	private View footerView;
	private TextView moreText;
	private ProgressBar loadingProgress;
	private TextView loadFullText;
	private TextView noDataText;

	/**
	 * Top padding from the layout, restored while refreshing so the whole header shows.
	 */
	private int headerPaddingTop;
	private int headerHeight;

	/**
	 * Y position of the ACTION_DOWN that began a pull; handlePull measures drag distance from it.
	 */
	private int startY;
	private int firstVisibleItem;
	/**
	 * Last value from onScrollStateChanged. handlePull only enters the release state while this is
	 * touch scrolling.
	 */
	private int scrollState;
	private int state;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	private boolean loadEnabled = true;
	private boolean pulling;
	private boolean loadingMore;
	/**
	 * Set by setResultSize when a page comes back short, and it blocks further onLoad calls until
	 * a full page is reported.
	 */
	private boolean dataExhausted;
	

	private int pageSize = 20;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadEnabled = true;
		this.loadListener = loadListener;
	}

	public boolean isLoadEnabled() {
		return loadEnabled;
	}

	/**
	 * Also removes the footer, whichever value is passed.
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnabled = loadEnable;
		removeFooterView(footerView);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void initView(Context context) {

		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(100);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(100);
		flipDownAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(context);

		// Inflated without a parent, so the views carry no layout params; measureView supplies
		// defaults for the header.
		footerView = inflater.inflate(R.layout.listview_footer, null);
		loadFullText = (TextView) footerView.findViewById(R.id.loadFull);
		noDataText = (TextView) footerView.findViewById(R.id.noData);
		moreText = (TextView) footerView.findViewById(R.id.more);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.loading);

		headerView = inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
		tipText = (TextView) headerView.findViewById(R.id.tip);
		lastUpdateText = (TextView) headerView.findViewById(R.id.lastUpdate);
		refreshProgress = (ProgressBar) headerView.findViewById(R.id.refreshing);

		headerPaddingTop = headerView.getPaddingTop();
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// Pushes the header up by its own height so it starts out of sight.
		setHeaderPadding(-headerHeight);

		// Not selectable. As row 0, it makes firstVisibleItem 0 mean the header is at the top.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	public void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void notifyLoad() {
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	/**
	 * Stop refresh, reset header view.
	 * 
	 */
	public void finishRefresh(String time) {
		// Stamps the current time, then the return to NORMAL hides the header again.
		lastUpdateText.setText(getContext().getString(R.string.lastUpdateTime, getCurrentTime()));
		state = STATE_NORMAL;
		updateHeaderState();
	}
	
	public void finishRefreshWithTime() {
		finishRefresh(getCurrentTime());
	}

	/**
	 * Marks loading more as finished.
	 * 
	 */
	public void finishLoadMore() {
		loadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore(view, scrollState);
	}

	private void checkLoadMore(AbsListView view, int scrollState) {
		// Only checks when loading is enabled and the list has just come to rest.
		if (loadEnabled && scrollState == SCROLL_STATE_IDLE) {
			try {
				// The footer being the last visible row means the user has scrolled to the end;
				// exceptions from this lookup are swallowed.
				if (!loadingMore && view.getLastVisiblePosition() == view.getPositionForView(footerView)
						&& !dataExhausted) {
					// Stays true until finishLoadMore(), which blocks repeat requests; set first, so a
					// listener that finishes at once (no network) is not overridden.
					loadingMore = true;
					notifyLoad();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start when the header row is the first visible one at touch-down.
			if (firstVisibleItem == 0) {
				pulling = true;
				startY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting early while still in PULL just hides the header; lifting in RELEASE starts
			// the refresh.
			if (state == STATE_PULL) {
				state = STATE_NORMAL;
				updateHeaderState();
			} else if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				updateHeaderState();
				notifyRefresh();
			}
			pulling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			handlePull(ev);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void handlePull(MotionEvent ev) {
		if (pulling) {
			int distance = (int) ev.getY() - startY;
			// Padding follows 30% of how far the finger is past the header height. With a 60 px
			// header, a 100 px drag gives (100 - 60) * 0.3 = 12, and a 40 px drag gives -6, so the
			// header stays partly hidden.
			int topPadding = (int) ((distance - headerHeight) * 0.3);
			switch (state) {
			case STATE_NORMAL:
				if (distance > 0) {
					state = STATE_PULL;
					updateHeaderState();
				}
				break;

			case STATE_PULL:
				setHeaderPadding(topPadding);
				// With a 60 px header the switch needs more than 60 + 20 = 80 px of drag.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL && distance > (headerHeight + DEFAULT_PULL_DISTANCE)) {
					state = STATE_RELEASE;
					updateHeaderState();
				}
				break;

			case STATE_RELEASE:
				setHeaderPadding(topPadding);
				// Dragging back under the threshold returns to PULL, and back to or above the
				// start point returns to NORMAL.
				if (distance > 0 && distance < (headerHeight + DEFAULT_PULL_DISTANCE)) {
					state = STATE_PULL;
					updateHeaderState();
				} else if (distance <= 0) {
					state = STATE_NORMAL;
					updateHeaderState();
				}
				break;
			}
		}
	}

	private void setHeaderPadding(int topPadding) {
		headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
		headerView.invalidate();
	}

	/**
	 * With the default pageSize of 20, a result of 0 or 12 marks the data exhausted and hides the
	 * whole footer. A result of 20 shows the loading row and allows another load, and a value
	 * above 20 or below 0 changes nothing.
	 */
	public void setResultSize(int resultSize) {
		if (resultSize == 0) {
			dataExhausted = true;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
		} else if (resultSize > 0 && resultSize < pageSize) {
			dataExhausted = true;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
		} else if (resultSize == pageSize) {
			dataExhausted = false;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}

	private void updateHeaderState() {
		switch (state) {
		case STATE_NORMAL:
			// Negative padding equal to the header height moves it fully out of view.
			setHeaderPadding(-headerHeight);
			tipText.setText(R.string.pull_to_refresh);
			refreshProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.pull_to_refresh_arrow);
			break;
		case STATE_PULL:
			arrowImage.setVisibility(View.VISIBLE);

			tipText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);
			tipText.setText(R.string.pull_to_refresh);
			arrowImage.clearAnimation();
			arrowImage.setAnimation(flipDownAnimation);
			break;
		case STATE_RELEASE:
			arrowImage.setVisibility(View.VISIBLE);

			tipText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);

			tipText.setText(R.string.pull_to_refresh);

			tipText.setText(R.string.release_to_refresh);

			arrowImage.clearAnimation();
			arrowImage.setAnimation(flipUpAnimation);
			break;
		case STATE_REFRESHING:
			setHeaderPadding(headerPaddingTop);

			refreshProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);

			tipText.setVisibility(View.GONE);
			lastUpdateText.setVisibility(View.GONE);

			break;
		}
	}

	/**
	 * Measures a view that is not yet attached so its height is known. The parent width is
	 * unspecified, and the height is too unless the layout gives a fixed positive value, so the
	 * view takes its natural size.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public static interface OnLoadListener {
		public void onLoad();
	}

	public String formatTime(String pattern) {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
		return df.format(date);
	}

	/**
	 * Uses the device's default locale, and a new formatter is made on each call.
	 */
	public String getCurrentTime() {
		return formatTime("yyyy-MM-dd  HH:mm:ss");
	}

}
