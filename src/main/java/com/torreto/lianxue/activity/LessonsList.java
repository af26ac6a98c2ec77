/*
 * Shows a strip of lesson categories above a paged, pull-to-refresh list of lessons, with both
 * fetched over HTTP on worker threads and applied on the main thread through two handlers. On
 * create, loadCategories fetches the categories and LoadCategoriesHandler builds one tab view per
 * category, then clicks the strip's first child. A tab click stores the category id in typeId and
 * calls loadPage(0). Refresh and load-more gestures also go through loadPage. loadPage posts the
 * id with a skip offset and a page size of 20, and messageHandler turns the reply into Lesson
 * objects in the shared lessons list that the adapter draws. Tapping a row opens LessonDetail with
 * that lesson's id.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.LessonCategory;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.AutoListView;
import com.torreto.lianxue.view.AutoListView.OnLoadListener;
import com.torreto.lianxue.view.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as AutoListView's refresh and load listener, so pull-down maps to loadPage(0)
 * and reaching the end maps to loadPage(1).
 */
public class LessonsList extends BaseActivity implements OnRefreshListener,OnLoadListener{

	/**
	 * Set to the most recently created instance in onCreate and never cleared here.
	 */
	public static LessonsList instance = null;
	/**
	 * Bound explicitly to the main looper so category results posted from the worker thread are
	 * handled where views may be touched.
	 */
	private Handler uiHandler;
	ImageButton backButton;
	private AutoListView listView;
	private LessonsAdapter adapter;
	/**
	 * Filled by LoadCategoriesHandler in server order; addTypeViews creates one tab per entry and
	 * captures each entry's index.
	 */
	List<LessonCategory> categories = new ArrayList<LessonCategory>();
	/**
	 * The same list object is handed to the adapter, so mutating it and then calling
	 * notifyDataSetChanged is enough to redraw; it is never reassigned.
	 */
	List<Lesson> lessons = new ArrayList<Lesson>();
	LinearLayout typeLayout;
	AlertDialog dialog;
	WaitingDialog loadingDialog;
	/**
	 * Sent as the "id" request parameter; stays 0 until a category tab is clicked.
	 */
	private int typeId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prepare();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessonslist);
		instance = this;
		loadingDialog = new WaitingDialog(LessonsList.this);
		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeLayout  = (LinearLayout) findViewById(R.id.type_ll);
		listView = (AutoListView) findViewById(R.id.lstv);
		// The adapter keeps a reference to lessons rather than its own list.
		adapter  = new LessonsAdapter(this,lessons);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Must exist before loadCategories starts, because the worker thread posts its result to
		// this handler.
		uiHandler = new LoadCategoriesHandler(Looper.getMainLooper());
		// No lessons are requested here; the first page is loaded only when the category handler
		// clicks the first tab.
		loadCategories();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Lesson lesson = (Lesson) listView.getItemAtPosition(position);
				startActivity(new Intent(LessonsList.this, LessonDetail.class).putExtra("id", lesson.getId()).putExtra("type", 0));
				
			}
		});
	}

	/**
	 * Built during activity construction on the main thread, so it runs there. A "what" of 0
	 * replaces the list (refresh), 1 appends (next page) and 9 reports a failed request, whose
	 * empty text fails the parse and so shows the one data-error dialog; each ends the list's
	 * refresh or load-more state.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Starts empty so an error reply or failed parse still yields a page of zero lessons;
			// case 0 then clears the list and setResultSize receives 0.
			List<Lesson> pageLessons = new ArrayList<Lesson>();
			try {
				Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
				// A "result" of 0 marks success; a missing or non-Integer value throws and is
				// caught below, showing the data-error dialog.
				if ((Integer) map.get("result") == 0) {
					String objects = map.get("value").toString();
					pageLessons = parseLessons(objects);
					
				} else {
					if (map.get("message").toString() != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
			} catch (Exception e) {
				showMessageDialog(getString(R.string.backdataerror), false);
			}

			// The what values come from loadPage, which uses the page argument (0 or 1) on success
			// and 9 on failure.
			switch (msg.what) {

			case 0:
				listView.finishRefreshWithTime();
				// Example: refreshing with 35 lessons shown and 20 returned leaves exactly those
				// 20.
				lessons.clear();
				lessons.addAll(pageLessons);
				break;

			case 1:
				listView.finishLoadMore();
				// The next load-more sends this list's new size as skip, so after 40 lessons the
				// following request asks for skip 40.
				lessons.addAll(pageLessons);
				break;
			case 9:
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
				break;
			default:
				break;
			}
			// Passes the number of lessons in the last page, 0 for the failure case, so the list
			// can judge whether more pages remain.
			listView.setResultSize(pageLessons.size());
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Accepts either a JSON array or a single object; e.g. "{...}" is wrapped to "[{...}]" and
	 * yields one lesson, while "" becomes "[]" and yields none. An entry missing any of the read
	 * fields, or holding a wrong type, throws and ends parsing, so only the lessons before it are
	 * returned.
	 */
	private List<Lesson> parseLessons(String objects){
		List<Lesson> pageLessons = new ArrayList<Lesson>();
		if (!objects.startsWith("[")) {
			objects = "[" + objects + "]";
		}
		if (!objects.equals(null) && !objects.equals("")) {
			try {
				JSONArray jsonArray;
				jsonArray = new JSONArray(objects);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobject = jsonArray.getJSONObject(i);
					Lesson lessoninfo = new Lesson();
					lessoninfo.setId(jobject.getInt("id"));
					lessoninfo.setName(jobject.getString("name"));
					lessoninfo.setThumb(jobject.getString("thumb"));
					lessoninfo.setLearned(jobject.getBoolean("isLearned"));
					lessoninfo.setRecommend(jobject.getBoolean("isRecommend"));
					lessoninfo.setIntro(jobject.getString("intro"));
					lessoninfo.setDate(jobject.getString("date"));
					pageLessons.add(lessoninfo);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return pageLessons;
	}
	
	/**
	 * Used by tab clicks; behaves the same as a pull-to-refresh.
	 */
	private void reload(){
		loadPage(0);
	}

	@Override
	public void onRefresh() {
		loadPage(0);
	}

	@Override
	public void onLoad() {
		loadPage(1);
	}

	/**
	 * Each tab's click listener compares the clicked view by identity against every child of the
	 * strip, so the clicked one gets the visible line and white background and all others get the
	 * hidden line and grey background. The category id comes from the index captured when the view
	 * was created.
	 */
	private void addTypeViews(){
		for(int i = 0;i < categories.size();i++){
			View item = createTypeView(categories.get(i));
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(int i = 0;i < typeLayout.getChildCount();i++){
						if(v == typeLayout.getChildAt(i)){
							typeLayout.getChildAt(i).findViewById(R.id.line).setVisibility(View.VISIBLE);
							LinearLayout item = ((LinearLayout)typeLayout.getChildAt(i).findViewById(R.id.item_view));
							item.setBackgroundColor(getResources().getColor(R.color.white));
							typeId = categories.get(index).getId();
							// Sits only in the matching branch, so one click triggers one page-0
							// load.
							reload();
						}else{
							typeLayout.getChildAt(i).findViewById(R.id.line).setVisibility(View.INVISIBLE);
							((LinearLayout)typeLayout.getChildAt(i).findViewById(R.id.item_view)).setBackgroundColor(getResources().getColor(R.color.little_grey));
						}
					}
				}
			});
			typeLayout.addView(item);
		}
	}

	private View createTypeView(LessonCategory category){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the root's layout attributes from XML are not applied
		// when it is added to the strip.
		View item = inflater.inflate(R.layout.lessonlist_typelist_item, null);
		View line = item.findViewById(R.id.line);
		TextView nameTv = (TextView) item.findViewById(R.id.name_tv);
		nameTv.setText(category.getName());
		// addTypeViews sets its own listener on this view afterwards, which replaces this one
		// because a View keeps only the last click listener set.
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return item;
	}
	
	// page 0 reloads from the start, any other value appends the next page
	private void loadPage(final int page) {
		// When offline, both list states are ended so neither spinner stays up, and the dialog
		// offers the network settings.
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getlessons);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(typeId));
						if (page == 0) {
							params.put("skip", "0");
						} else {
							// Paging is offset-based: skip is the count already shown and size is
							// fixed at 20.
							params.put("skip", String.valueOf(lessons.size()));
						}
						params.put("size", "20");
						String response = Ap.postRequest(url, params, false, true);
						Log.e("getTypes", "str======" + response);
						// The literal comes first, so a null response is tested without a
						// NullPointerException.
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							messageHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							// Reuses the page number as the message code, matching
							// messageHandler's case 0 (replace) and case 1 (append).
							msg.what = page;
							msg.obj = response;
							messageHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getTypes", "异常=="
								+ e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						messageHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			listView.finishRefreshWithTime();
			listView.finishLoadMore();
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Sends no parameters; success is reported as code 1 and failure as code 9 to
	 * LoadCategoriesHandler. When offline, only the dialog is shown, no tab is created and so no
	 * lessons are ever requested.
	 */
	private void loadCategories() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getlessoncategories);
						Map<String, String> params = new HashMap<String, String>();
						String response = Ap.postRequest(url, params, false, true);
						Log.e("getTypes", "str======" + response);
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							uiHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							uiHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getTypes", "异常=="
								+ e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						uiHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * With isNet true, a cancel button is shown and confirm opens the network settings. Otherwise
	 * only a plain confirm button is shown. Every call while the screen is open creates a new
	 * dialog and stores it in the field.
	 */
	private void showMessageDialog(final String msg, final boolean isNet) {
		// Skipped for a finishing activity, since a dialog cannot be shown on its closing window.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(LessonsList.this).create();
		// Shown before the custom layout is set, because AlertDialog installs its own content when
		// shown and setContentView afterwards replaces it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content = (TextView) window.findViewById(R.id.content_tv);
		content.setText(msg);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);

		if (isNet) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNet) {
					dialog.dismiss();
					Ap.openNetworkSettings(LessonsList.this);
				} else {
					dialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void prepare() {
	}

	/**
	 * Draws the activity's shared lessons list by reference. getItemId returns 0 for every row,
	 * and row clicks look lessons up by position instead.
	 */
	class LessonsAdapter extends BaseAdapter {
		private List<Lesson> lessons;
		private Context context;

		public LessonsAdapter(Context context, List<Lesson> lessons) {
			this.lessons = lessons;
			this.context = context;
		}

		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; child view lookups are
			// cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lessonlist_item, null);
				holder.picView = (ImageView)convertView.findViewById(R.id.pic);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.date_tv);
				holder.introView = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.learnedView = (TextView) convertView.findViewById(R.id.learned_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Using the application context ties the image load to the application lifecycle
			// rather than this activity's; loading into a recycled ImageView replaces any earlier
			// request for that view.
			Glide.with(getApplicationContext()).load(lessons.get(position).getThumb()).into(holder.picView);
			holder.titleView.setText(lessons.get(position).getName());
			holder.dateView.setText("发布时间："+lessons.get(position).getDate());
			holder.introView.setText(lessons.get(position).getIntro());
			// Both branches are needed because a recycled row keeps the visibility set for the
			// lesson it showed before.
			if(lessons.get(position).isLearned()){
				holder.learnedView.setVisibility(View.VISIBLE);
			}else{
				holder.learnedView.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		private class ViewHolder {

			ImageView picView;
			TextView titleView;
			TextView dateView;
			TextView introView;
			TextView learnedView;
		}
	}
	
	/**
	 * Handles code 1 by parsing categories, building the tabs and selecting the first, and code 9
	 * by showing the data-error dialog; other codes are ignored.
	 */
	class LoadCategoriesHandler extends Handler{

		public LoadCategoriesHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
					if ((Integer) map.get("result") == 0) {
						String objects = map.get("value").toString();
						JSONArray jsonArray;
						jsonArray = new JSONArray(objects);
						for (int i = 0; i < jsonArray.length(); i++) {
							LessonCategory category = new LessonCategory();
							JSONObject jobject = jsonArray.getJSONObject(i);
							category.setId(jobject.getInt("id"));
							category.setName(jobject.getString("name"));
							categories.add(category);
						}
						addTypeViews();
						// Runs the first tab's own listener, which highlights it, sets typeId and
						// starts the first page load.
						typeLayout.getChildAt(0).performClick();
					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(getString(R.string.backdataerror),
									false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror),
							false);
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			}
		}
		
	}

}
