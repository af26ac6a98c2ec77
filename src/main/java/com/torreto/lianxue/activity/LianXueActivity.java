/*
 * Shows a learning dashboard with today's study time, a course completion count, two lists of
 * recent lessons and up to two recommended lessons, each opening a list or detail screen. onCreate
 * binds the views and click targets, creates MainHandler on the main looper, then starts two
 * background requests. Each worker thread posts a Message whose what code tells MainHandler what
 * to parse and render on the UI thread: 1 for study info, 2 for recommendations, 9 for any
 * failure. A "LIANXUE_REFRESH" broadcast posts code 3, which reloads only the study info. The
 * handler sits in a static field because the static Receiver can reach the activity only through
 * it.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LianXueActivity extends BaseActivity {

	/**
	 * Shared by loadStudyInfo and loadRecommend, so whichever worker finishes first dismisses it.
	 */
	WaitingDialog loadingDialog;

	/**
	 * Holds the dialog from the latest showMessage call; each call replaces it.
	 */
	AlertDialog messageDialog;

	Receiver receiver;

	TextView allLessonsTv;

	TextView myLessonsTv;

	TextView missionTv;

	TextView timeTv;

	TextView processTv;

	LinearLayout bixiuLayout;

	RelativeLayout bixiuMoreLayout;

	LinearLayout zixuanLayout;

	RelativeLayout zixuanMoreLayout;

	ImageView addLessonBtn;

	LinearLayout tuijianLayout;

	RelativeLayout tuijianMoreLayout;

	/**
	 * Filled from "unified.recents" in message code 1 and rendered into the bixiu section.
	 */
	List<Lesson> recentLessons = new ArrayList<Lesson>();

	/**
	 * Filled from "personal.recents" in message code 1 and rendered into the zixuan section.
	 */
	List<Lesson> personalLessons = new ArrayList<Lesson>();

	/**
	 * Filled from the array in message code 2; renderTuijianList shows at most its first two
	 * entries.
	 */
	List<Lesson> recommendLessons = new ArrayList<Lesson>();

	/**
	 * Static so the static Receiver can post to it; every onCreate reassigns it, so it points at
	 * the handler of the most recently created instance.
	 */
	private static Handler mainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianxueactivity);
		loadingDialog = new WaitingDialog(LianXueActivity.this);
		allLessonsTv = (TextView) findViewById(R.id.alllesson_tv);
		myLessonsTv = (TextView) findViewById(R.id.mylesson_tv);
		missionTv = (TextView) findViewById(R.id.mission_tv);
		allLessonsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, LessonsList.class));
			}
		});

		myLessonsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same list screen is opened below with type 2 for the bixiu section and type
				// 1 for the zixuan section, each with its own title.
				startActivity(new Intent(LianXueActivity.this, MyLessonsList.class).putExtra("type", 0).putExtra("title", "我的课程"));
			}
		});

		missionTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, Mission_Main.class));
			}
		});

		timeTv = (TextView) findViewById(R.id.time_tv);
		processTv = (TextView) findViewById(R.id.process_tv);
		bixiuLayout = (LinearLayout) findViewById(R.id.bixiu_ll);
		bixiuMoreLayout = (RelativeLayout) findViewById(R.id.bixiu_more);
		zixuanLayout = (LinearLayout) findViewById(R.id.zixuan_ll);
		zixuanMoreLayout = (RelativeLayout) findViewById(R.id.zixuan_more);
		addLessonBtn = (ImageView) findViewById(R.id.addles_btn);
		addLessonBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, LessonsList.class));
			}
		});
		tuijianLayout = (LinearLayout) findViewById(R.id.tuijian_ll);
		tuijianMoreLayout = (RelativeLayout) findViewById(R.id.tuijian_more);

		bixiuMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, MyLessonsList.class).putExtra("type", 2).putExtra("title", "必修课程"));
			}
		});
		zixuanMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, MyLessonsList.class).putExtra("type", 1).putExtra("title", "自选课程"));
			}
		});
		tuijianMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, LessonsList.class).putExtra("title", "推荐课程"));
			}
		});

		// Created before either loader starts, because the worker threads send their results
		// through it.
		mainHandler = new MainHandler(Looper.getMainLooper());
		loadStudyInfo();
		loadRecommend();
		receiver = new Receiver();
		// Registered only after mainHandler is set, since Receiver posts to it; unregistered in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter("LIANXUE_REFRESH"));
	}

	/**
	 * Fetches recommended lessons on a new thread with an empty parameter map; success posts code
	 * 2 with the raw response, and an empty or null response or any exception posts code 9.
	 * Without a network it starts no thread and shows the network-settings dialog instead.
	 */
	private void loadRecommend() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post) + getString(R.string.inter_getrecommendlesson);
						Map<String, String> params = new HashMap<String, String>();
						String response = Ap.postRequest(url, params, false, true);
						Log.e("getRecommend", "str======" + response);
						// "".equals(null) is false, so the null check after it still runs; an
						// empty or null response both take the code 9 path.
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							mainHandler.sendMessage(msg);
							return;
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = response;
							mainHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception, including one from the request itself, ends in the same
						// code 9 as an empty response, so the user sees only the generic data
						// error.
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getRecommend", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						mainHandler.sendMessage(msg);
					}

				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Works like loadRecommend but posts code 1. MainHandler also calls it again for code 3, after
	 * a refresh broadcast.
	 */
	private void loadStudyInfo() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post) + getString(R.string.inter_getstudyinfo);
						Map<String, String> params = new HashMap<String, String>();
						String response = Ap.postRequest(url, params, false, true);
						Log.e("getInfo", "str======" + response);
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							mainHandler.sendMessage(msg);
							return;
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							mainHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getInfo", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						mainHandler.sendMessage(msg);
					}

				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Clears the container first so a refresh replaces the rows instead of appending to them; an
	 * empty list leaves the section blank.
	 */
	private void renderBixiuList(List<Lesson> list) {
		bixiuLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = createBixiuItem(list.get(i));
			bixiuLayout.addView(view);
		}
	}

	private void renderZixuanList(List<Lesson> list) {
		zixuanLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Uses the same row builder as the bixiu section, so rows in both sections look alike
			// and open LessonDetail with type 1.
			View view = createBixiuItem(list.get(i));
			zixuanLayout.addView(view);
		}
	}

	/**
	 * Inflates a lesson row with no parent. The finished icon appears only when process is exactly
	 * 1; any other value shows the unfinished one. A learner count of 12 displays as "12人学习".
	 */
	private View createBixiuItem(final Lesson lesson) {
		View view = LayoutInflater.from(this).inflate(R.layout.lianxue_lesson_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.pic);
		if (lesson.getProcess() == 1) {
			imageView.setImageResource(R.drawable.lesson_fin);
		} else {
			imageView.setImageResource(R.drawable.lesson_notfin);
		}
		TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
		nameTv.setText(lesson.getName());
		StarBar sb = (StarBar) view.findViewById(R.id.starbar);
		sb.setStarMark(lesson.getRating());
		TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
		dateTv.setText(lesson.getDate());
		TextView countTv = (TextView) view.findViewById(R.id.count_tv);
		countTv.setText(lesson.getLearnerCount() + "人学习");

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows from the two study sections pass type 1, while recommended rows pass type
				// 0.
				startActivity(new Intent(LianXueActivity.this, LessonDetail.class).putExtra("id", lesson.getId()).putExtra("type", 1));
			}
		});

		return view;
	}

	/**
	 * Shows at most two rows: an empty list shows none, one lesson shows one row, and five lessons
	 * show only indices 0 and 1.
	 */
	private void renderTuijianList(List<Lesson> list) {
		tuijianLayout.removeAllViews();
		if (list.size() == 1) {
			View view = createRecommendItem(list.get(0));
			tuijianLayout.addView(view);
		} else if (list.size() > 1) {
			View firstView = createRecommendItem(list.get(0));
			tuijianLayout.addView(firstView);
			View secondView = createRecommendItem(list.get(1));
			tuijianLayout.addView(secondView);
		}
	}

	private View createRecommendItem(final Lesson lesson) {
		View view = LayoutInflater.from(this).inflate(R.layout.recommendlesson_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.pic);
		// Glide loads the thumbnail asynchronously with the application context, so the row is
		// added before the image arrives.
		Glide.with(getApplicationContext()).load(lesson.getThumb()).into(imageView);
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		titleTv.setText(lesson.getName());
		TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
		contentTv.setText(lesson.getIntro());
		TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
		dateTv.setText(lesson.getDate());
		TextView countTv = (TextView) view.findViewById(R.id.count_tv);
		countTv.setText(lesson.getLearnerCount() + "人学习");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LianXueActivity.this, LessonDetail.class).putExtra("id", lesson.getId()).putExtra("type", 0));
			}
		});
		return view;
	}

	/**
	 * Builds a message dialog with a custom layout. With showSetting true it shows a cancel button
	 * and a confirm button that opens the network settings; with false it shows only a confirm
	 * button that closes the dialog.
	 */
	private void showMessage(String msg, final boolean showSetting) {
		messageDialog = new AlertDialog.Builder(this).create();
		messageDialog.show();
		// The buttons close their own dialog, though a second one may replace the field.
		final AlertDialog dialog = messageDialog;
		// Content is set after show(), because an AlertDialog installs its default layout when
		// first shown and would overwrite an earlier setContentView.
		Window window = messageDialog.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.messagedialog);
		TextView textView = (TextView) window.findViewById(R.id.content_tv);
		textView.setText(msg);
		Button okBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		if (showSetting) {
			cancleBtn.setVisibility(View.VISIBLE);
			okBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			okBtn.setText("确认");
		}
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showSetting) {
					dialog.dismiss();
					Ap.openNetworkSettings(LianXueActivity.this);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without reaching super.onKeyDown, so the activity's default
		// back handling never starts from here; all other keys take the default path.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where the activity is destroyed before onCreate reached the
		// registration.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Static, so it cannot touch the activity's fields. It waits 300 ms, using a Handler on the
	 * thread that runs onReceive, then posts code 3 through the static mainHandler.
	 */
	public static class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "";
					mainHandler.sendMessage(msg);
				}
			}, 300);
		}
	}

	/**
	 * An inner class, so it can read and update the activity's views and lists. It runs on the
	 * main looper, and all rendering driven by the loaders happens here.
	 */
	class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects a JSON envelope with an integer "result", where 0 means success, and a
			// "value" string holding an object with the keys "dutration", "learn", "unified" and
			// "personal".
			case 1:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
					// A missing "result" throws while unboxing, and the catch below turns that
					// into the generic data error.
					if ((Integer) map.get("result") == 0) {
						// Both lists are cleared before parsing, so a code 3 refresh replaces
						// their contents instead of duplicating them.
						recentLessons.clear();
						personalLessons.clear();
						String result = map.get("value").toString();
						JSONObject jsonObject = new JSONObject(result);
						JSONObject duration = jsonObject.getJSONObject("dutration");
						// A missing, null or zero "today" shows "0分钟"; any other value is
						// formatted by Ap.formatDuration.
						if (!duration.isNull("today")) {
							if (duration.getInt("today") == 0) {
								timeTv.setText("0分钟");
							} else {
								timeTv.setText(Ap.formatDuration(duration.getInt("today")));
							}
						} else {
							timeTv.setText("0分钟");
						}
						JSONObject learn = jsonObject.getJSONObject("learn");
						// For example, finish 3 and total 10 display as "课程完成：3/10".
						processTv.setText("课程完成：" + learn.getInt("finish") + "/" + learn.getInt("total"));
						JSONObject unified = jsonObject.getJSONObject("unified");
						JSONArray unifiedArr = unified.getJSONArray("recents");
						for (int i = 0; i < unifiedArr.length(); i++) {
							Lesson lesson = new Lesson();
							JSONObject lessonObject = unifiedArr.getJSONObject(i);
							lesson.setId(lessonObject.getInt("id"));
							lesson.setName(lessonObject.getString("name"));
							lesson.setThumb(lessonObject.getString("thumb"));
							lesson.setCategory(lessonObject.getString("category"));
							lesson.setLearnerCount(lessonObject.getInt("learnerCount"));
							lesson.setProgress(Double.valueOf(lessonObject.getDouble("progress")));
							lesson.setProcess(lessonObject.getInt("process"));
							lesson.setRating(lessonObject.getInt("rating"));
							lesson.setDate(lessonObject.getString("date"));
							recentLessons.add(lesson);
						}
						// The bixiu section renders before "personal" is parsed. If that later
						// parsing fails, the bixiu section is already updated, the zixuan section
						// keeps its old rows and the error dialog appears.
						renderBixiuList(recentLessons);

						JSONObject personal = jsonObject.getJSONObject("personal");
						JSONArray personalArr = personal.getJSONArray("recents");
						for (int i = 0; i < personalArr.length(); i++) {
							Lesson lesson = new Lesson();
							JSONObject lessonObject = personalArr.getJSONObject(i);
							lesson.setId(lessonObject.getInt("id"));
							lesson.setName(lessonObject.getString("name"));
							lesson.setThumb(lessonObject.getString("thumb"));
							lesson.setCategory(lessonObject.getString("category"));
							lesson.setLearnerCount(lessonObject.getInt("learnerCount"));
							lesson.setProgress(Double.valueOf(lessonObject.getDouble("progress")));
							lesson.setProcess(lessonObject.getInt("process"));
							lesson.setRating(lessonObject.getInt("rating"));
							lesson.setDate(lessonObject.getString("date"));
							personalLessons.add(lesson);
						}
						renderZixuanList(personalLessons);

					} else {
						// A non-zero result shows the server's "message" text in a dialog with a
						// single confirm button.
						if (map.get("message").toString() != null) {
							showMessage(map.get("message").toString(), false);
						} else {
							showMessage(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					// Any missing key or malformed JSON above ends here with the generic data
					// error.
					e.printStackTrace();
					showMessage(getString(R.string.backdataerror), false);
				}
				break;
			// Here "value" is a JSON array string. Each item needs id, name, thumb, intro,
			// learnerCount, isLearned and date; a missing key throws into the catch before
			// anything is rendered.
			case 2:
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
					if ((Integer) map.get("result") == 0) {
						recommendLessons.clear();
						String result = map.get("value").toString();
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							Lesson lesson = new Lesson();
							JSONObject lessonObject = array.getJSONObject(i);
							lesson.setId(lessonObject.getInt("id"));
							lesson.setName(lessonObject.getString("name"));
							lesson.setThumb(lessonObject.getString("thumb"));
							lesson.setIntro(lessonObject.getString("intro"));
							lesson.setLearnerCount(lessonObject.getInt("learnerCount"));
							lesson.setLearned(lessonObject.getBoolean("isLearned"));
							lesson.setDate(lessonObject.getString("date"));
							recommendLessons.add(lesson);
						}

						renderTuijianList(recommendLessons);
					} else {
						if (map.get("message").toString() != null) {
							showMessage(map.get("message").toString(), false);
						} else {
							showMessage(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessage(getString(R.string.backdataerror), false);
				}
				break;
			// Sent by Receiver after a refresh broadcast; only the study info reloads, not the
			// recommendations.
			case 3:
				loadStudyInfo();
				break;
			// Failure code posted by either loader for an empty or null response or an exception.
			case 9:
				showMessage(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}
}
