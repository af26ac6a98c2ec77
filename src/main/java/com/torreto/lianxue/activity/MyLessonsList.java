/*
 * Shows a pageable list of the user's lessons, filtered by a type read from the launching intent,
 * with pull-to-refresh and load-more from AutoListView. The first load and refresh call
 * loadPage(0), and load-more calls loadPage(1). Each call starts a thread that posts type, skip
 * and size 20, then sends the response to the handler with the page as msg.what, or 9 on failure.
 * The handler parses the lessons and either replaces or extends the lessons list the adapter
 * reads. Tapping a row opens LessonDetail for that lesson.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.AutoListView;
import com.torreto.lianxue.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonsList extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	ImageButton backButton;
	TextView titleText;
	private AutoListView listView;
	LessonAdapter adapter;
	WaitingDialog loadingHelper;
	/**
	 * Shared by reference with the adapter. Its size is also read on the load-more thread as the
	 * skip offset.
	 */
	List<Lesson> lessons = new ArrayList<Lesson>();
	/**
	 * The type sent with every request. It is 0 when the intent carries none.
	 */
	private int lessonType = 0;
	private String title = "";

	// handler接收线程发送过来的结果，并更新adapter
	private Handler handler = new Handler() {
		// msg.what is the page flag: 0 replaces the list, 1 appends to it, and 9 reports a failed
		// request, whose empty text fails the parse and so shows the one error dialog. Every case,
		// a failed parse too, reaches the switch and finishes the refresh or load-more state.
		public void handleMessage(Message msg) {
			Map<String, Object> result;
			// Stays empty when parsing fails or the server reports an error. On a refresh (message
			// 0) the list is then cleared, and setResultSize receives 0.
			List<Lesson> lessonsList = new ArrayList<Lesson>();
			try {
				result = Ap.parseJsonToMap(msg.obj.toString());
				// Only a result of 0 is parsed into lessons. Any other code shows the server's
				// message instead.
				if ((Integer) result.get("result") == 0) {
					String value = result.get("value").toString();

					// 解析返回的课程list
					lessonsList = parseLessons(value);
				} else {
					if (result.get("message").toString() != null) {
						showMessage(result.get("message").toString(), false);
					} else {
						showMessage(getString(R.string.backdataerror), false);
					}
				}
			} catch (Exception e) {
				showMessage(getString(R.string.backdataerror), false);
			}

			// 根据信号更新UI
			switch (msg.what) {
			case 0:
				listView.finishRefreshWithTime();
				lessons.clear();
				lessons.addAll(lessonsList);
				break;
			case 1:
				listView.finishLoadMore();
				lessons.addAll(lessonsList);
				break;
			case 9:
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
				break;
			}

			// 设定返回值的长度
			listView.setResultSize(lessonsList.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fills lessonType and title, which the title view and the first request below use.
		readIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylessonslist);

		loadingHelper = new WaitingDialog(this);

		backButton = (ImageButton) this.findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) this.findViewById(R.id.title_tv);
		titleText.setText(title);
		
		listView = (AutoListView) findViewById(R.id.lstv);
		adapter = new LessonAdapter(this, lessons);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		// Loads page 0 through the same path as a pull-to-refresh.
		loadFirstPage();

		//点课程详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Lesson lesson = (Lesson) listView.getItemAtPosition(position);
				Intent intent = new Intent(MyLessonsList.this,
						LessonDetail.class);
				// The detail screen gets the lesson's id and a fixed type of 1.
				startActivity(intent.putExtra("id", lesson.getId()).putExtra("type", 1));
			}
		});

	}
	
	/**
	 * A value that does not start with [ is wrapped into a one-element array, so {"id":3,...}
	 * becomes [{"id":3,...}] and a single object parses like a list. A missing field stops the
	 * loop and returns the lessons read before it.
	 */
	private List<Lesson> parseLessons(String value){
		List<Lesson> lessonsList = new ArrayList<Lesson>();
		
		if (!value.startsWith("["))
			value = "[" + value + "]";

		if (!value.equals(null) && !value.equals("")) {
			try {
				JSONArray jsonarray = new JSONArray(value);

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobj = jsonarray.getJSONObject(i);

					Lesson lesson = new Lesson();
					lesson.setId(jsonobj.getInt("id"));
					lesson.setName(jsonobj.getString("name"));
					lesson.setThumb(jsonobj.getString("thumb"));
					lesson.setCategory(jsonobj.getString("category"));
					lesson.setType(jsonobj.getInt("type"));
					
					lesson.setLearnerCount(jsonobj.getInt("learnerCount"));
					// process decides the row label later: 0 shows studying, any other value shows
					// finished. progress is a separate double field.
					lesson.setProcess(jsonobj.getInt("process"));
					lesson.setProgress(jsonobj.getDouble("progress"));
					lesson.setRating(jsonobj.getInt("rating"));
					lesson.setDate(jsonobj.getString("date"));
					
					lesson.setIntro(jsonobj.getString("intro"));
					
					lessonsList.add(lesson);
				}

			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		return lessonsList;
	}

		private void loadFirstPage() {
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
		 * Page 0 asks from offset 0, and any other page asks from the current list size. With 40
		 * lessons loaded, load-more posts skip 40 and size 20. Without network it ends both the
		 * refresh and load-more states before showing the settings dialog.
		 */
		private void loadPage(final int page) {
			if (Ap.isNetworkAvailable()) {
				loadingHelper.show();

				Thread thread = new Thread(new Runnable() {
					// Page size sent with every request.
					int size = 20;

					@Override
					public void run() {
						try {
							final String service = getString(R.string.dataservice_post) + getString(R.string.inter_getmylessons);
							Map<String, String> params = new HashMap<String, String>();
							
							params.put("type", String.valueOf(lessonType));
							if (page == 0) {
								params.put("skip", "0");
							} else {
								params.put("skip", String.valueOf(lessons.size()));
							}
							
							params.put("size", String.valueOf(size));

							String response = Ap.postRequest(service, params,
									false, true);
							Log.e("getmyLessons", "str======" + response);
							// page is captured when the thread is created, so the value passed to
							// this call decides whether the handler replaces or appends.
							if (!"".equals(response) && response != null) {
								loadingHelper.dismiss();
								Message message = Message.obtain();
								message.what = page;
								message.obj = response;
								handler.sendMessage(message);
							} else {
								loadingHelper.dismiss();
								Message message = Message.obtain();
								message.what = 9;
								message.obj = "";
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception is reported as message 9 with empty text, the same as
							// an empty response.
							loadingHelper.dismiss();
							Log.e("getmyLessons", "异常==" + e.getLocalizedMessage());

							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					}
				});
				thread.start();
			} else {
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
				showMessage(this.getString(R.string.plzchecknet), true);
			}
		}

	AlertDialog messageDialog;

	/**
	 * A network error turns the confirm button into a network-settings shortcut and shows cancel.
	 * Other messages get only a confirm button. Nothing opens once the activity is finishing.
	 */
	private void showMessage(String text,final boolean isnetError) {
		if (isFinishing()) {
			return;
		}
		messageDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// default content that show installs.
		messageDialog.show();
		Window window = messageDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView textView = (TextView) window.findViewById(R.id.content_tv);
		textView.setText(text);
		Button okBtn, cancleBtn;
		okBtn = (Button) window.findViewById(R.id.confirm_btn);
		cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		if (isnetError) {
			cancleBtn.setVisibility(View.VISIBLE);
			okBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			okBtn.setText("确认");
		}

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isnetError) {
					messageDialog.dismiss();
					Ap.openNetworkSettings(MyLessonsList.this);
				} else {
					messageDialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}

	/**
	 * Binds rows straight from the activity's lessons list. Each row's child views are looked up
	 * once and kept in a holder stored as the view's tag.
	 */
	class LessonAdapter extends BaseAdapter {
		private List<Lesson> items;
		private Context context;
		/**
		 * Holds only the row being bound at the moment, because getView reassigns it on every
		 * call.
		 */
		private LessonViewHolder holder;

		public LessonAdapter(Context context, List<Lesson> lessons) {
			this.items = lessons;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The click handler takes the Lesson object itself, not this
			// id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new LessonViewHolder();
				LayoutInflater factory = LayoutInflater.from(context);
				convertView = factory.inflate(R.layout.mylessonlist_item, null);

				holder.thumbView = (ImageView) convertView.findViewById(R.id.pic);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
				holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
				holder.starBar = (StarBar) convertView.findViewById(R.id.starbar);
				holder.countText = (TextView) convertView.findViewById(R.id.count_tv);
				holder.learnedText = (TextView) convertView.findViewById(R.id.learned_tv);
				

				convertView.setTag(holder);
			} else {
				holder = (LessonViewHolder) convertView.getTag();
			}
			
			// The thumbnail is loaded on every bind, replacing whatever a recycled row showed.
			Glide.with(MyLessonsList.this.getApplicationContext()).load(items.get(position).getThumb()).into(holder.thumbView);

			holder.nameText.setText(items.get(position).getName());
			holder.dateText.setText(items.get(position).getDate());
			holder.starBar.setStarMark(items.get(position).getRating());
			holder.countText.setText(items.get(position).getLearnerCount()+"人学习");
			// A process of 0 shows 学习中 (studying), and any other value shows 已完成 (finished).
			if(items.get(position).getProcess() == 0){
				holder.learnedText.setText("学习中");
			}else{
				holder.learnedText.setText("已完成");
			}
			
			return convertView;
		}
		private class LessonViewHolder {
			ImageView thumbView;
			TextView nameText;
			TextView dateText;
			StarBar starBar;
			TextView countText;
			TextView learnedText;
		}

	}
	
	/**
	 * type defaults to 0 when the extra is absent. title is null when its extra is absent.
	 */
	private void readIntent(){
		lessonType = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
	}
}
