/*
 * Runs the home news screen: a row of category columns, a banner pager shown as the list header,
 * and a paged news list, all fetched from the data service. Each request runs on its own thread
 * and posts a coded Message to a main-looper handler, which parses the JSON reply and updates the
 * views. The calls form a chain: the column reply builds the column row and clicks the first
 * column, that click requests banners, the banner reply requests the first news page, and that
 * reply rebuilds the list. Load-more appends further pages, an update check runs alongside at
 * start, and column edits return through onActivityResult and restart the chain.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.adapter.BannerPagerAdapter;
import com.torreto.lianxue.adapter.MainListAdapter;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.model.Banner;
import com.torreto.lianxue.model.Column;
import com.torreto.lianxue.model.NewsItem;
import com.torreto.lianxue.view.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, XListView.XListViewListener {
	/**
	 * Current news rows shown by newsAdapter; replaced by the first-page reply (code 4) and
	 * appended to by load-more replies (code 5).
	 */
	List<NewsItem> newsList = new ArrayList<NewsItem>();
	/**
	 * Filled only by the code 1 reply, which appends to it without clearing first.
	 */
	List<NewsItem> themeList = new ArrayList<NewsItem>();

	private Context context = this;

	/**
	 * Banners for the selected column; cleared and refilled on each code 3 reply, and sized to
	 * match the indicators array.
	 */
	private List<Banner> slideList = new ArrayList<Banner>();

	/**
	 * handler receives results from worker threads; refreshHandler is created in setupListView and
	 * delays pull-to-refresh and load-more work by 500 ms.
	 */
	private Handler handler, refreshHandler;
	private XListView listView;
	private MainListAdapter newsAdapter;
	private BannerPagerAdapter slideAdapter;
	private LayoutInflater inflater;
	private View headerView;
	private ViewPager viewPager;
	private ViewGroup indicatorGroup;
	private ImageView indicator;
	private ImageView[] indicators;
	/**
	 * Static, so the count carries over to any later instance of this activity in the same
	 * process.
	 */
	private static int refreshCounter = 0;

	private int pageNumber = 0;

	/**
	 * Shown by loadColumns and loadSlides; after a slide request it stays open until the news
	 * request that follows dismisses it.
	 */
	WaitingDialog loader;

	ImageView messageIcon;

	LinearLayout columnLayout;
	LinearLayout addColumnLayout;
	List<Column> selectedColumns = new ArrayList<Column>();
	List<Column> unselectedColumns = new ArrayList<Column>();

	/**
	 * Id of the highlighted column, set by a column click and read later by the banner reply and
	 * by load-more to pick which news to fetch.
	 */
	private int categoryId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loader = new WaitingDialog(this);
		messageIcon = (ImageView) findViewById(R.id.mess_iv);
		messageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MsgActivity.class));
			}
		});

		columnLayout = (LinearLayout) findViewById(R.id.column_ll);
		addColumnLayout = (LinearLayout) findViewById(R.id.add_ll);

		listView = (XListView) findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		// The handler must exist before loadColumns and checkUpdate start threads that post to it,
		// and it is bound to the main looper so handleMessage can touch views.
		handler = new MessageHandler(Looper.getMainLooper());
		loadColumns();
		checkUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode; 1 is the result that carries the edited
		// column lists.
		switch (resultCode) {
		case 1:
			selectedColumns.clear();
			unselectedColumns.clear();
			columnLayout.removeAllViews();
			// The extras are expected to be the serialized ArrayLists under the same keys that the
			// add-column click sends.
			selectedColumns = (ArrayList<Column>) data
					.getSerializableExtra("selist");
			unselectedColumns = (ArrayList<Column>) data
					.getSerializableExtra("unselist");
			buildColumnViews();
			// Clicking the first rebuilt column highlights it and reloads banners and news for it,
			// so at least one selected column must come back.
			columnLayout.getChildAt(0).performClick();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter at the clicked position, not from newsList
		// by index, so the header rows are counted in the lookup.
		openNews(parent.getAdapter().getItem(position));
	}

	private void openNews(Object news) {
		startActivity(new Intent(this, WebviewActivity.class)
				.putExtra("title", ((NewsItem) news).getTitle())
				.putExtra("isNews", true).putExtra("id", ((NewsItem) news).getId()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Marks the indicator at the new page as focused and resets every other one to the plain
	 * image; indicators must already hold one entry per banner.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[position]
					.setImageResource(R.drawable.page_indicator_focused);
			if (position != i) {
				indicators[i].setImageResource(R.drawable.page_indicator);
				indicators[i].destroyDrawingCache();
			}
		}
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * Ends both the pull and load-more spinners and stamps the header with the current time from
	 * currentTime.
	 */
	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(currentTime());
	}

	/**
	 * Rebuilds the list from slideList and newsList: banner header with indicators if there are
	 * banners, then a new news adapter, listeners and refreshHandler.
	 */
	private void setupListView() {
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (slideList.size() > 0) {
			if (headerView != null) {
				// The old header is removed first so repeated rebuilds do not stack several banner
				// headers.
				listView.removeHeaderView(headerView);
			}
			headerView = inflater.inflate(R.layout.viewpager_main, null);
			// One indicator per banner, with the first one focused to match the pager's starting
			// page.
			indicators = new ImageView[slideList.size()];

			// 设置页卡标题的下标
			indicatorGroup = (ViewGroup) headerView
					.findViewById(R.id.viewgroup);
			for (int i = 0; i < slideList.size(); i++) {
				indicator = new ImageView(this);
				indicator.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				indicator.setPadding(10, 0, 10, 0);
				indicators[i] = indicator;
				if (i == 0)
				{
					indicators[i]
							.setImageResource(R.drawable.page_indicator_focused);
				} else
				{
					indicators[i].setImageResource(R.drawable.page_indicator);
				}
				indicatorGroup.addView(indicators[i]);
			}
			slideAdapter = new BannerPagerAdapter(context, slideList);
			viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);

			viewPager.setAdapter(slideAdapter);
			// The header is added as not selectable, so taps on the banner area are not treated as
			// list item clicks.
			listView.addHeaderView(headerView, null, false);

		} else {
			listView.removeHeaderView(headerView);
		}
		// The load-more footer shows only when there are news rows; with an empty first page there
		// is nothing to page past.
		if (newsList.size() > 0) {// 只有当新闻到加载时才显示加载更多
			listView.setLoadMoreVisible(true);
		} else {
			listView.setLoadMoreVisible(false);
		}
		newsAdapter = new MainListAdapter(context, newsList);
		listView.setAdapter(newsAdapter);
		listView.setXListViewListener(this);
		// Created here on the main thread; onRefresh and onLoadMore post to it, and the XListView
		// listener that calls them is set just above.
		refreshHandler = new Handler();
		bindListeners();
	}

	/**
	 * Asks the service for the latest version on a worker thread and posts code 6 with the reply,
	 * or code 9 on an exception; an empty reply posts nothing.
	 */
	private void checkUpdate() {
		if (Ap.isNetworkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String response = Ap.postRequest(
								getString(R.string.dataservice_post)
										+ getString(R.string.inter_checkupdate),
								new HashMap<String, String>(), true, false);

						Log.e("checkUpdate", "str======" + response);
						// "".equals(null) is false, so a null reply passes the first test and is
						// rejected by the second.
						if (!"".equals(response) && response != null) {
							Message message = Message.obtain();
							message.what = 6;
							message.obj = response;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("checkUpdate", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Fetches one page of up to 20 news items for a category; isLoadMore selects code 5, which
	 * appends, over code 4, which replaces the list.
	 */
	private void loadNews(final int cid, final boolean isLoadMore) {
		if (Ap.isNetworkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getnews);
						Map<String, String> params = new HashMap<String, String>();
						params.put("category", String.valueOf(cid));
						if (isLoadMore) {
							// The offset is the number of rows already held: with 40 rows the
							// request sends skip 40 and size 20, asking for rows 41 to 60.
							params.put("skip", String.valueOf(newsList.size()));
						} else {
							params.put("skip", "0");
						}
						params.put("size", "20");
						String response = Ap.postRequest(url, params, false, true);

						Log.e("getNews", "str======" + response);
						if (!"".equals(response) && response != null) {
							// loadNews shows no loader itself; this closes the one opened by the
							// loadSlides call that started the chain.
							loader.dismiss();
							if (isLoadMore) {
								Message message = Message.obtain();
								message.what = 5;
								message.obj = response;
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = 4;
								message.obj = response;
								handler.sendMessage(message);
							}
						} else {
							loader.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loader.dismiss();
						Log.e("getNews", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Shows the loader, then fetches the banners for a category and posts code 3; the code 3
	 * handler goes on to request the first news page.
	 */
	private void loadSlides(final int cid) {
		if (Ap.isNetworkAvailable()) {
			loader.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getslide);
						Map<String, String> params = new HashMap<String, String>();
						params.put("category", String.valueOf(cid));
						Log.e("getSlide", "cid=====" + cid);
						String response = Ap.postRequest(url, params, false, true);

						Log.e("GetSlide", "str======" + response);
						if (!"".equals(response) && response != null) {
							Message message = Message.obtain();
							message.what = 3;
							message.obj = response;
							handler.sendMessage(message);
						} else {
							loader.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loader.dismiss();
						Log.e("GetSlide", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * First step of the chain, called from onCreate: fetches the selected and unselected column
	 * lists and posts code 2.
	 */
	private void loadColumns() {
		if (Ap.isNetworkAvailable()) {
			loader.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String response = Ap.postRequest(
								getString(R.string.dataservice_post)
										+ getString(R.string.inter_getcolumn),
								new HashMap<String, String>(), false, true);

						Log.e("getColumns", "str======" + response);
						if (!"".equals(response) && response != null) {
							loader.dismiss();
							Message message = Message.obtain();
							message.what = 2;
							message.obj = response;
							handler.sendMessage(message);
						} else {
							loader.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loader.dismiss();
						Log.e("getColumns", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Adds one view per selected column, in list order, so child index i in columnLayout matches
	 * selectedColumns index i.
	 */
	private void buildColumnViews() {
		for (int i = 0; i < selectedColumns.size(); i++) {

			View columnView = createColumnView(selectedColumns.get(i));
			// Final copy of the loop index so the click listener knows which column it belongs to;
			// the inner loop's own i scans the children.
			final int index = i;
			columnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Walks every child so the clicked column gets the underline and red text
					// while all others are reset to hidden line and grey text.
					for (int i = 0; i < columnLayout.getChildCount(); i++) {
						if (v == columnLayout.getChildAt(i)) {
							columnLayout.getChildAt(i).findViewById(R.id.line)
									.setVisibility(View.VISIBLE);
							((TextView) columnLayout.getChildAt(i).findViewById(
									R.id.name_tv)).setTextColor(getResources()
									.getColor(R.color.red_general));
							// categoryId is set before loadSlides, since the banner reply reads it
							// when it requests the news page.
							categoryId = selectedColumns.get(index).getId();
							loadSlides(selectedColumns.get(index).getId());
						} else {
							columnLayout.getChildAt(i).findViewById(R.id.line)
									.setVisibility(View.INVISIBLE);
							((TextView) columnLayout.getChildAt(i).findViewById(
									R.id.name_tv)).setTextColor(getResources()
									.getColor(R.color.deep_grey));
						}
					}
				}
			});
			columnLayout.addView(columnView);
		}
	}

	private View createColumnView(Column column) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.columnlist_item, null);
		((TextView) view.findViewById(R.id.name_tv)).setText(column.getName());
		// This no-op listener is replaced by the one buildColumnViews sets, as a view keeps only
		// one click listener.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	/**
	 * Holds whichever dialog was created last; every button handler dismisses through this field.
	 */
	AlertDialog alertDialog;

	/**
	 * Shows the update offer; when mustupdate is true the dialog cannot be cancelled and the
	 * cancel button is hidden, so the only way out is the update link.
	 */
	private void showUpdateDialog(final String desc, final boolean mustupdate,
			String verson, final String url) {
		alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, since AlertDialog installs
		// its own layout when first shown.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 对话框显示的View
		window.setContentView(R.layout.messagedialog);
		TextView tv = (TextView) window.findViewById(R.id.content_tv);
		if (mustupdate) {
			tv.setText(getString(R.string.update_mustupdate) + "\n\n更新版本: "
					+ verson + "\n更新内容: " + desc);
			alertDialog.setCancelable(false);
		} else {
			tv.setText(getString(R.string.update_hasnewversion) + "\n\n更新版本: "
					+ verson + "\n更新内容: " + desc);
		}

		Button btn_db = (Button) window.findViewById(R.id.confirm_btn);
		btn_db.setText(getString(R.string.update));
		Button btn_qx = (Button) window.findViewById(R.id.cancle_btn);
		btn_db.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Opens the download url from the update reply with whatever app handles
				// ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});// 单击事件
		if (mustupdate) {
			btn_qx.setVisibility(View.GONE);
		}
		btn_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});// 单击事件
	}

	/**
	 * Shared message dialog: with showSetting the confirm button opens the network settings and a
	 * cancel button is shown; without it only a single confirm button remains.
	 */
	private void showMessageDialog(final String message, final boolean showSetting) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 对话框显示的View
		window.setContentView(R.layout.messagedialog);
		TextView tv = (TextView) window.findViewById(R.id.content_tv);
		tv.setText(message);

		Button btn_db = (Button) window.findViewById(R.id.confirm_btn);
		Button btn_qx = (Button) window.findViewById(R.id.cancle_btn);
		if (showSetting) {
			btn_qx.setVisibility(View.VISIBLE);
			btn_db.setText("设置网络");
		} else {
			btn_qx.setVisibility(View.GONE);
			btn_db.setText("确认");
		}
		btn_db.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showSetting) {
					alertDialog.dismiss();
					Ap.openNetworkSettings(MainActivity.this);
				} else {
					alertDialog.dismiss();
				}

			}
		});// 单击事件
		btn_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});// 单击事件
	}

	/**
	 * Runs on the main looper and switches on msg.what: 1 news and themes, 2 columns, 3 banners, 4
	 * first news page, 5 next news page, 6 update check, 9 generic failure; JSON errors fall to
	 * the generic error dialog.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					// A result of 0 means success; any other value shows the server's message
					// instead.
					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONObject json = new JSONObject(value);
						JSONArray jsonArray = json.getJSONArray("news");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);

							NewsItem news = new NewsItem();
							news.setId(jsonObj.getInt("id"));
							news.setTitle(jsonObj.getString("title"));
							news.setThumb(jsonObj.getString("thumb"));
							news.setSource(jsonObj.getString("source"));
							news.setDate(jsonObj.getString("date"));
							if (!jsonObj.isNull("isNew"))
								news.setNew(jsonObj.getBoolean("isNew"));

							newsList.add(news);
						}
						JSONArray themeArray = json.getJSONArray("themes");
						for (int i = 0; i < themeArray.length(); i++) {
							JSONObject jsonObj = themeArray.getJSONObject(i);
							NewsItem theme = new NewsItem();
							theme.setId(jsonObj.getInt("id"));
							theme.setTitle(jsonObj.getString("name"));
							theme.setThumb(jsonObj.getString("thumb"));
							themeList.add(theme);
						}
					} else {
						// If the map has no message entry, toString throws and the catch below
						// shows the generic error dialog instead.
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 2:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONObject json = new JSONObject(value);
						JSONArray selectArray = json.getJSONArray("select");

						for (int i = 0; i < selectArray.length(); i++) {
							JSONObject jsonObj = selectArray.getJSONObject(i);

							Column col = new Column();
							col.setId(jsonObj.getInt("id"));
							col.setName(jsonObj.getString("name"));
							col.setType(jsonObj.getInt("type"));

							selectedColumns.add(col);
						}
						JSONArray unselectArray = json.getJSONArray("unselect");
						for (int i = 0; i < unselectArray.length(); i++) {
							JSONObject jsonObj = unselectArray
									.getJSONObject(i);
							Column col = new Column();
							col.setId(jsonObj.getInt("id"));
							col.setName(jsonObj.getString("name"));
							col.setType(jsonObj.getInt("type"));

							unselectedColumns.add(col);
						}
						// Column views are built only after both arrays are parsed; the click on
						// child 0 then starts the banner and news requests, so the select array
						// must not be empty.
						buildColumnViews();
						columnLayout.getChildAt(0).performClick();

						// Opens the column editor with both lists and request code 1; its result
						// comes back to onActivityResult, which rebuilds the row.
						addColumnLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(
										new Intent(MainActivity.this,
												EditColumn.class).putExtra(
												"selist",
												(Serializable) selectedColumns)
												.putExtra("unselist",
														(Serializable) unselectedColumns),
										1);
							}
						});
					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 3:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONArray jsonArray = new JSONArray(value);
						// Cleared right before refilling, so a failed parse earlier in the reply
						// leaves the previous banners in place.
						slideList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);

							Banner bannerObj = new Banner();
							bannerObj.setId(jsonObj.getInt("id"));
							bannerObj.setTitle(jsonObj.getString("title"));
							bannerObj.setThumb(jsonObj.getString("thumb"));
							bannerObj.setSource(jsonObj.getString("source"));
							bannerObj.setDate(jsonObj.getString("date"));

							slideList.add(bannerObj);
						}
						// Continues the chain with the id set by the column click; the loader
						// opened by loadSlides stays up until loadNews finishes.
						loadNews(categoryId, false);
					} else {
						// On a non-zero result the chain stops here, so the loader is closed here
						// rather than by loadNews.
						loader.dismiss();
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					loader.dismiss();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 4:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONArray jsonArray = new JSONArray(value);
						// A first-page reply replaces all rows, so switching columns does not mix
						// old news with new.
						newsList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);

							NewsItem news = new NewsItem();
							news.setId(jsonObj.getInt("id"));
							news.setTitle(jsonObj.getString("title"));
							news.setThumb(jsonObj.getString("thumb"));
							news.setSource(jsonObj.getString("source"));
							news.setDate(jsonObj.getString("date"));
							if (!jsonObj.isNull("isNew"))
								news.setNew(jsonObj.getBoolean("isNew"));

							newsList.add(news);
						}
						// Rebuilds the header, adapter and listeners so the new banners and rows
						// are shown together.
						setupListView();
					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 5:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONArray jsonArray = new JSONArray(value);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);

							NewsItem news = new NewsItem();
							news.setId(jsonObj.getInt("id"));
							news.setTitle(jsonObj.getString("title"));
							news.setThumb(jsonObj.getString("thumb"));
							news.setSource(jsonObj.getString("source"));
							news.setDate(jsonObj.getString("date"));
							if (!jsonObj.isNull("isNew"))
								news.setNew(jsonObj.getBoolean("isNew"));

							newsList.add(news);
						}
						// Rows are appended to the list the current adapter already holds, so a
						// notify is enough and the header and scroll position are kept.
						newsAdapter.notifyDataSetChanged();
					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 6:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

					int result = (Integer) map.get("result");
					if (result == 0) {
						String value = map.get("value").toString();
						JSONObject json = new JSONObject(value);

						// version decides whether any update is offered; limited decides whether
						// that offer is mandatory, each compared with the local version by
						// Ap.isNewerVersion.
						String version = json.getString("version");
						String url = json.getString("url");
						String desc = json.getString("content");
						String date = json.getString("date");
						String limited = json.getString("limited");

						Log.e("checkupdate",
								"UPDATE ====="
										+ (Ap.isNewerVersion(version)));

						Log.e("checkupdate", "server=====" + version + " // local====="
								+ Ap.getVersionName());

						Log.e("checkupdate", "UPDATE limited====="
								+ (Ap.isNewerVersion(limited)));

						Log.e("checkupdate", "server limited=====" + limited
								+ " // local=====" + Ap.getVersionName());
						if (Ap.isNewerVersion(version)) {
							// The date is appended under the description text, and the dialog is
							// forced when the limited version is newer than the installed one.
							showUpdateDialog(desc + "\n" + date,
									Ap.isNewerVersion(limited), version, url);
						}
					} else if (result == 72) {

					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			// Sent by every request thread on an exception and by most on an empty reply.
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled without calling the superclass, so the default back
		// handling that starts in super.onKeyDown never runs and the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After 500 ms, redraws from the data already held: indicators and banner adapter (once a banner
	 * header was built) and news adapter are recreated, and the pull spinner is stopped. No new
	 * request is sent.
	 */
	@Override
	public void onRefresh() {
		refreshHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// pageNumber is written here but not read by any code in this class.
				pageNumber = ++refreshCounter;
				newsAdapter.notifyDataSetChanged();
				if (viewPager != null) {
					indicators = new ImageView[slideList.size()];
					// Old indicators are removed before new ones are added so the row holds
					// exactly one per banner.
					indicatorGroup.removeAllViews();
					for (int i = 0; i < slideList.size(); i++) {
						indicator = new ImageView(MainActivity.this);
						indicator.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						indicator.setPadding(10, 0, 10, 0);
						indicators[i] = indicator;
						if (i == 0)
						{
							indicators[i]
									.setImageResource(R.drawable.page_indicator_focused);
						} else
						{
							indicators[i]
									.setImageResource(R.drawable.page_indicator);
						}
						indicatorGroup.addView(indicators[i]);
					}
					if (slideAdapter != null) {
						slideAdapter = null;
					}

					slideAdapter = new BannerPagerAdapter(context, slideList);
					viewPager.setAdapter(slideAdapter);
				}
				// A new adapter is set even though the rows were already notified above, so the
				// list redraws from the current newsList.
				newsAdapter = new MainListAdapter(context, newsList);
				listView.setAdapter(newsAdapter);
				stopRefreshing();
			}
		}, 500);
	}

	/**
	 * After 500 ms, stops the spinners and asks for the next page; new rows arrive later through
	 * the code 5 reply, after the spinner has already stopped.
	 */
	@Override
	public void onLoadMore() {
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				newsAdapter.notifyDataSetChanged();
				stopRefreshing();
				loadNews(categoryId, true);
			}
		}, 500);
	}

	/**
	 * Formats the present moment with the given SimpleDateFormat pattern in the device's default
	 * locale.
	 */
	public String formatDate(String pattern) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
				Locale.getDefault());
		return simpleDateFormat.format(date);
	}

	public String currentTime() {
		// Four-digit year, month and day, then two spaces and a 24-hour time with seconds, used
		// for the list's last-refresh label.
		return formatDate("yyyy-MM-dd  HH:mm:ss");
	}

}
