/*
 * Turns vertical finger travel in onTouchEvent into the layout height of the header content. The
 * flags refreshing and loadingMore block a second refresh or page load until stopRefresh or
 * stopLoadMore clears them. setHeaderState only switches the arrow, progress and hint; height
 * changes go through setHeaderHeight, either directly while dragging or through
 * resetHeaderHeight's animation after release or stop. The footer shows only while two flags are
 * both on, and startLoadMore checks the same pair, so a hidden footer never reports onLoadMore.
 */
package com.torreto.lianxue.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreto.lianxue.R;

/**
 * ListView with a pull-to-refresh header (layout xlistview_header) and a load-more footer (layout
 * xlistview_footer). Pulling down at the top opens the header; released beyond the header panel's
 * full height, it starts a refresh and stays open until stopRefresh(). A tap on the footer, or
 * scrolling the list to its end, starts loading more until stopLoadMore(). Both header and footer
 * are added as non-selectable rows, so item clicks never report them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * These are header display states used only by setHeaderState; whether a refresh runs is kept
	 * in refreshing.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * Finger travel per pixel of header, so the header follows the finger with some resistance.
	 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Milliseconds for the header to slide back after a release or stopRefresh.
	 */
	private static final int RESET_DURATION = 250;

	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Threshold in pixels: pulling the header taller than this arms a refresh.
	 */
	private int headerPanelHeight;

	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;

	private XListViewListener listener;
	private ValueAnimator resetAnimator;

	/**
	 * -1 means no touch is being tracked; it is set back on up or cancel.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean pullLoadEnabled;
	/**
	 * This starts on while pullLoadEnabled starts off, so the footer stays hidden until
	 * setPullLoadEnable(true).
	 */
	private boolean loadMoreVisible = true;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// The panel inside the content has a fixed height: the pull needed to start a refresh.
		headerPanelHeight = ((ViewGroup) headerContent).getChildAt(0).getLayoutParams().height;
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		updateFooterVisibility();

		// The view listens to its own scrolling, so a caller that sets another scroll listener
		// replaces this one, and scrolling to the end no longer loads more.
		setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns loading more on or off. The footer shows only while this is on and setLoadMoreVisible
	 * has not hidden it.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		updateFooterVisibility();
	}

	public void setLoadMoreVisible(boolean visible) {
		loadMoreVisible = visible;
		updateFooterVisibility();
	}

	public void stopRefresh() {
		// The order matters: resetHeaderHeight reads refreshing, and now that it is false the
		// header slides fully closed.
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// The footer keeps its height; only its hint and progress swap back.
		if (loadingMore) {
			loadingMore = false;
			footerProgress.setVisibility(View.INVISIBLE);
			footerHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The time shown after the "last updated" label in the header.
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void updateFooterVisibility() {
		footerContent.setVisibility(pullLoadEnabled && loadMoreVisible ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// Returns without effect while a page loads or the footer is hidden, so repeated taps or
		// scroll stops send one onLoadMore until stopLoadMore.
		if (loadingMore || !pullLoadEnabled || !loadMoreVisible) {
			return;
		}
		loadingMore = true;
		footerHint.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Rotation 180 flips the arrow once the pull passes the threshold. The refreshing state leaves
	 * the rotation as it is, and STATE_NORMAL sets it back to 0.
	 */
	private void setHeaderState(int state) {
		switch (state) {
		case STATE_NORMAL:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setRotation(0);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setRotation(180);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
			break;
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights become 0, so an upward drag can only close the header.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	/**
	 * Slides the header back: fully closed, or to the panel's height while a refresh runs.
	 */
	private void resetHeaderHeight() {
		// Cancelling first keeps two animations from writing the height at once.
		if (resetAnimator != null) {
			resetAnimator.cancel();
		}
		// While refreshing, the header rests at exactly the panel's height so the progress stays
		// in view; otherwise it closes.
		int target = refreshing ? headerPanelHeight : 0;
		resetAnimator = ValueAnimator.ofInt(getHeaderHeight(), target);
		resetAnimator.setDuration(RESET_DURATION);
		resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		resetAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A clickable row may have taken the down event, so the first move can start the track.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the move only when the list is at its top and the header is either
			// already open or being pulled down. An upward move with a closed header falls through
			// to normal scrolling.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				if (resetAnimator != null) {
					// A drag stops any slide-back in progress so the finger controls the height.
					resetAnimator.cancel();
				}
				// Each move adds its travel divided by PULL_RATIO: 90 px down adds 50 px, and
				// moving up shrinks the header by the same rule.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				if (!refreshing) {
					// During a refresh the header keeps its refreshing look however far it is
					// dragged.
					setHeaderState(getHeaderHeight() > headerPanelHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the header row at the top while it grows instead of scrolling the list.
				setSelection(0);
				// Returning true skips the ListView's own handling, so the list doesn't scroll
				// under the drag.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getHeaderHeight() > 0) {
				// A release beyond the panel height starts a refresh only when none runs. Either
				// way, resetHeaderHeight then settles the header at the panel's height or at 0.
				if (!refreshing && getHeaderHeight() > headerPanelHeight) {
					refreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling that comes to rest on the footer asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last position is the footer;
			// startLoadMore still refuses while a load runs.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
