/*
 * Shows a learning-track screen: it fetches a list of week and month periods from a server, draws
 * them as a bar chart, and on selecting a bar fetches that period's totals and per-day course
 * progress. Requests run on plain threads and pass the raw response to ResultHandler on the main
 * looper with what codes 1 (range), 2 (detail) or 9 (empty or failed response). The range response
 * fills weekList and monthList, which the chart, the tab switch and bar clicks all read by index.
 * Each bar view's id equals its position in the list it was drawn from, so chartLayout's children,
 * mode and the active list must stay in step.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.DailyTrace;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.model.PeriodSummary;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 足迹
 */
public class MyTrack extends BaseActivity implements OnClickListener {

	ImageButton backButton;
	WaitingDialog loader;
	TextView weekTab, monthTab;
	LinearLayout chartLayout;
	TextView pointText, questionCountText, timeText, lessonCountText;
	LinearLayout listLayout;
	HorizontalScrollView scrollView;
	private Handler handler;
	AlertDialog messageDialog;
	/**
	 * Appended to by case 1 of ResultHandler and read by index through the bar ids in onClick,
	 * selectTab and drawChart; monthList below is handled the same way.
	 */
	List<PeriodSummary> weekList = new ArrayList<PeriodSummary>();
	List<PeriodSummary> monthList = new ArrayList<PeriodSummary>();
	private LayoutInflater inflater;
	/** 1：周，2：月 */
	private int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytrack);
		loader = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		weekTab = (TextView) findViewById(R.id.week_tv);
		monthTab = (TextView) findViewById(R.id.month_tv);
		weekTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		monthTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		chartLayout = (LinearLayout) findViewById(R.id.chart_ll);
		pointText = (TextView) findViewById(R.id.point_tv);
		questionCountText = (TextView) findViewById(R.id.qcount_tv);
		timeText = (TextView) findViewById(R.id.time_tv);
		lessonCountText = (TextView) findViewById(R.id.lcount_tv);
		listLayout = (LinearLayout) findViewById(R.id.list_ll);
		scrollView = (HorizontalScrollView) findViewById(R.id.hsc);

		// Bound to the main looper so handleMessage can touch views even though its messages are
		// sent from worker threads; the first range load starts here with mode still 1, matching
		// the week chart it draws.
		handler = new ResultHandler(Looper.getMainLooper());
		loadTrackRange();
	}

	/**
	 * Registered only on chart bars by drawChart, so item.getId() is the bar's index into the list
	 * for the current mode; e.g. tapping the third bar in month mode requests detail type 2 for
	 * monthList.get(2).getId().
	 */
	@Override
	public void onClick(View item) {
		if (mode == 1) {
			loadTrackDetail(1, weekList.get(item.getId()).getId());
		} else {
			loadTrackDetail(2, monthList.get(item.getId()).getId());
		}
		// 选中柱状图后其他的设为白色，自己设为黄色；
		for (int i = 0; i < chartLayout.getChildCount(); i++) {
			// Every bar is recoloured on each tap, yellow for the tapped one and white for the
			// rest, so only one bar stays highlighted.
			if (item.getId() == i) {
				TextView daytext = (TextView) chartLayout.getChildAt(item.getId()).findViewById(R.id.his_date);
				TextView topText = (TextView) chartLayout.getChildAt(item.getId()).findViewById(R.id.his_count);
				ImageView imageView = (ImageView) chartLayout.getChildAt(item.getId()).findViewById(R.id.his_length);
				imageView.setBackgroundColor(getResources().getColor(R.color.chart_yellow));
				topText.setTextColor(getResources().getColor(R.color.chart_yellow));
				daytext.setTextColor(getResources().getColor(R.color.chart_yellow));
			} else {
				TextView daytext = (TextView) chartLayout.getChildAt(i).findViewById(R.id.his_date);
				TextView topText = (TextView) chartLayout.getChildAt(i).findViewById(R.id.his_count);
				ImageView imageView = (ImageView) chartLayout.getChildAt(i).findViewById(R.id.his_length);
				imageView.setBackgroundColor(getResources().getColor(R.color.white));
				topText.setTextColor(getResources().getColor(R.color.white));
				daytext.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	private void renderDailyList(List<DailyTrace> dailyList) {
		// Cleared first so a new detail response replaces the previous period's days instead of
		// stacking below them.
		listLayout.removeAllViews();
		for (int i = 0; i < dailyList.size(); i++) {
			listLayout.addView(buildDayItem(dailyList.get(i)));
		}
	}

	private View buildDayItem(DailyTrace daily) {
		// 每一天的信息。信息中包含每个课程的信息
		View dayItem = LayoutInflater.from(this).inflate(R.layout.mytrack_list_item, null);
		TextView dateText = (TextView) dayItem.findViewById(R.id.date_tv);
		TextView newsText = (TextView) dayItem.findViewById(R.id.count_tv);
		RelativeLayout newsLayout = (RelativeLayout) dayItem.findViewById(R.id.news_rl);
		dateText.setText(daily.getDate());
		// The news badge appears only for a positive count, e.g. 3 shows "3条"; zero or negative
		// hides it entirely.
		if (daily.getNews() > 0) {
			newsText.setText(daily.getNews() + "条");
			newsLayout.setVisibility(View.VISIBLE);
		} else {
			newsLayout.setVisibility(View.GONE);
		}
		LinearLayout layout = (LinearLayout) dayItem.findViewById(R.id.les_ll);
		// One inner row per course, in the order the response listed them.
		for (int i = 0; i < daily.getCourses().size(); i++) {
			layout.addView(buildCourseItem(daily.getCourses().get(i)));
		}
		dayItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return dayItem;
	}

	private View buildCourseItem(Lesson course) {
		// 每一个课程的Item。信息中包含课程名称和进度。
		View courseItem = LayoutInflater.from(this).inflate(R.layout.mytrack_list_inneritem, null);
		TextView nameText = (TextView) courseItem.findViewById(R.id.name_tv);
		TextView progressText = (TextView) courseItem.findViewById(R.id.progress_tv);
		nameText.setText(course.getName());
		// Progress is a fraction shown as an added percentage, e.g. 0.25 becomes "课程进度 +25%".
		progressText.setText("课程进度 +" + formatPercent(course.getProgress()));
		return courseItem;
	}

	private String formatPercent(Double value) {
		String result = "";
		// The percent format multiplies by 100 and follows the device's default locale; if
		// formatting throws, the caller gets an empty string and the label shows just the prefix.
		try {
			// 得到百分比格式
			NumberFormat numberFormat = NumberFormat.getPercentInstance();
			result = numberFormat.format(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 carry a response string in msg.obj; code 9 carries none and only shows
			// the generic data error.
			switch (msg.what) {
			case 1:
				// 处理足迹范围数据
				try {
					// The response is a wrapper whose "result" of 0 marks success and whose
					// "value" holds the JSON payload; a missing or non-integer result lands in the
					// catch below.
					Map map = Ap.parseJsonToMap(msg.obj.toString());
					if (((Integer) map.get("result")) == 0) {
						JSONObject rangeObject = new JSONObject(map.get("value").toString());
						JSONArray weeks = rangeObject.getJSONArray("weeks");
						for (int i = 0; i < weeks.length(); i++) {
							JSONObject weekObject = weeks.getJSONObject(i);
							PeriodSummary week = new PeriodSummary();
							week.setId(weekObject.getInt("id"));
							week.setName(weekObject.getString("name"));
							week.setNumber(weekObject.getInt("number"));
							week.setYear(weekObject.getInt("year"));
							week.setDuration(weekObject.getInt("duration"));
							weekList.add(week);
						}
						JSONArray months = rangeObject.getJSONArray("months");
						for (int i = 0; i < months.length(); i++) {
							JSONObject monthObject = months.getJSONObject(i);
							PeriodSummary month = new PeriodSummary();
							month.setId(monthObject.getInt("id"));
							month.setName(monthObject.getString("name"));
							month.setNumber(monthObject.getInt("number"));
							month.setYear(monthObject.getInt("year"));
							month.setDuration(monthObject.getInt("duration"));
							monthList.add(month);
						}
						// 绘制本周的柱状图 并选中本周并自动滚动到最右侧
						if (weekList.size() > 0) {
							drawChart(1, weekList);
							loadTrackDetail(1, weekList.get(weekList.size() - 1).getId());
							highlightBar(weekList.size() - 1);
							// Created on the main thread, since handleMessage runs on the main
							// looper, so the delayed scroll also runs there.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									scrollView.fullScroll(View.FOCUS_RIGHT);// 滚动到最右侧
								}
							}, 200);
						}
					} else {
						// On a non-zero result the server's message is shown in a dialog without
						// the network-settings button.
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
			case 2:
				// 处理课程进度数据
				try {
					Map map = Ap.parseJsonToMap(msg.obj.toString());
					if (((Integer) map.get("result")) == 0) {
						JSONObject detailObject = new JSONObject(map.get("value").toString());
						// Each summary count gets its unit suffix, e.g. a question count of 12
						// shows "12题"; a missing key throws and falls to the generic error.
						pointText.setText("" + detailObject.getInt("rating"));
						questionCountText.setText(detailObject.getInt("question") + "题");
						timeText.setText(detailObject.getInt("days") + "天");
						lessonCountText.setText(detailObject.getInt("course") + "个");
						List<DailyTrace> dailyDetailList = new ArrayList<DailyTrace>();
						JSONArray traces = detailObject.getJSONArray("traces");
						// Each trace becomes one DailyTrace holding its date, news count and the
						// list of courses with their progress fractions.
						for (int i = 0; i < traces.length(); i++) {
							JSONObject traceObject = traces.getJSONObject(i);
							DailyTrace trace = new DailyTrace();
							trace.setDate(traceObject.getString("date"));
							trace.setNews(traceObject.getInt("news"));
							JSONArray courses = traceObject.getJSONArray("courses");
							List<Lesson> courseList = new ArrayList<Lesson>();
							for (int m = 0; m < courses.length(); m++) {
								JSONObject courseObject = courses.getJSONObject(m);
								Lesson course = new Lesson();
								course.setName(courseObject.getString("name"));
								course.setProgress(courseObject.getDouble("progress"));
								courseList.add(course);
							}
							trace.setCourses(courseList);
							dailyDetailList.add(trace);
						}
						renderDailyList(dailyDetailList);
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
			case 9:
				// 处理服务端返回异常
				showMessage(getString(R.string.backdataerror), false);
				break;
			}
		}
	}

	/** 获取课程进度 1：周，2：月 */
	private void loadTrackDetail(final int type, final int periodId) {
		// Without network no request is made and a dialog offers network settings; otherwise the
		// loader stays visible until the worker thread gets a response or fails. The period is
		// posted as strings, e.g. type 2 and id 15 send type "2" and id "15".
		if (Ap.isNetworkAvailable()) {
			loader.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String response = "";
					try {
						String address = getString(R.string.dataservice_post ) + getString(R.string.inter_gettrackdetail);
						Map<String, String> requestdata = new HashMap<String, String>();
						requestdata.put("type", String.valueOf(type));
						requestdata.put("id", String.valueOf(periodId));
						response = Ap.postRequest(address, requestdata, false, true);
						Log.e("getTrackDetail", "str======" + response);
						// Both a null and an empty response fail this test and are reported as
						// code 9, the same as an exception.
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
						Log.e("getTrackDetail", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}

	/** 获取足迹范围 */
	private void loadTrackRange() {
		// Same flow as loadTrackDetail but with an empty request body, and a non-empty response is
		// sent as code 1.
		if (Ap.isNetworkAvailable()) {
			loader.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String response = "";
					try {
						String address = getString(R.string.dataservice_post ) + getString(R.string.inter_gettrackrange);
						Map<String, String> requestdata = new HashMap<String, String>();
						response = Ap.postRequest(address, requestdata, false, true);
						Log.e("getTrackRange", "str======" + response);
						if (!"".equals(response) && response != null) {
							loader.dismiss();
							Message message = Message.obtain();
							message.what = 1;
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
						Log.e("getTrackRange", "异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}

	/** 绘制图表，显示本周、或者是本月的情况 */
	private void drawChart(int type, List<PeriodSummary> list) {
		// 清空所有子对象，然后按每一项的数值设置柱子的高度
		chartLayout.removeAllViews();
		// Any exception stops drawing and leaves whatever bars were already added.
		try {
			if (inflater == null) {// 获取布局解释对象
				inflater = LayoutInflater.from(this);
			}
			for (int i = 0; i < list.size(); i++) {
				View item = inflater.inflate(R.layout.mytrack_his_item, chartLayout, false);
				ImageView imageView = (ImageView) item.findViewById(R.id.his_length);
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				// Bar height is in pixels: bar units times 2.2 for weeks and 0.54 for months; e.g.
				// a duration of 1200 gives 20 units, so 44 px as a week bar and 10 px as a month
				// bar (10.8 truncated).
				if (type == 1) {
					layoutParams.height = (int) (toBarUnits(list.get(i).getDuration()) * 2.2);
				} else {
					layoutParams.height = (int) (toBarUnits(list.get(i).getDuration()) * 0.54);
				}
				imageView.setLayoutParams(layoutParams);
				TextView daytext = (TextView) item.findViewById(R.id.his_date);
				TextView topText = (TextView) item.findViewById(R.id.his_count);
				daytext.setText(list.get(i).getName());
				topText.setText("" + toBarUnits(list.get(i).getDuration()));
				// The id is the list index, which onClick and highlightBar rely on to map a bar
				// back to its period; ids run from 0 to size minus one.
				item.setTag(i);
				item.setId(i);
				// 为每个柱状图设置点击监听
				item.setOnClickListener(this);
				chartLayout.addView(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 转换为柱状图计量单位 */
	private int toBarUnits(double value) {
		// Worked example: 1234 / 6 = 205.67, rounded to 206, / 10.0 = 20.6, rounded to 21. Halves
		// round up, so 29 gives 4.83, then 5, then 0.5, then 1, while 25 gives 4, then 0.4, then
		// 0. A rounded result outside the int range makes parseInt throw, and 0 is returned.
		int intvalue = 0;
		// 计算方式：先除以6取整，再除以10四舍五入
		value = value / 6;
		try {
			intvalue = Integer.parseInt(String.valueOf(Math.round(Math.round(value) / 10.0)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intvalue;
	}

	/**
	 * Tab 0 selects weeks and any other value months; mode is set before drawChart so later bar
	 * taps index the list that was just drawn.
	 */
	private void selectTab(int tab) {
		if (tab == 0) {
			// 周
			mode = 1;
			weekTab.setBackgroundResource(R.drawable.rank_week_white);
			monthTab.setBackgroundResource(R.drawable.track_month_blue);
			weekTab.setTextColor(MyTrack.this.getResources().getColor(R.color.deep_blue));
			monthTab.setTextColor(MyTrack.this.getResources().getColor(R.color.white));
			drawChart(1, weekList);
			if (weekList.size() > 0) {
				loadTrackDetail(1, weekList.get(weekList.size() - 1).getId());
				highlightBar(weekList.size() - 1);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);// 滚动到最右侧
					}
				}, 200);
			} else {
				// With no periods there is nothing to request, so the summary shows zeros and the
				// daily list is emptied.
				pointText.setText("0");
				questionCountText.setText("0题");
				timeText.setText("0天");
				lessonCountText.setText("0个");
				listLayout.removeAllViews();
			}
		} else {
			// 月
			mode = 2;
			monthTab.setBackgroundResource(R.drawable.rank_all_white);
			weekTab.setBackgroundResource(R.drawable.track_week_blue);
			weekTab.setTextColor(MyTrack.this.getResources().getColor(R.color.white));
			monthTab.setTextColor(MyTrack.this.getResources().getColor(R.color.deep_blue));
			drawChart(2, monthList);
			if (monthList.size() > 0) {
				loadTrackDetail(2, monthList.get(monthList.size() - 1).getId());
				highlightBar(monthList.size() - 1);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);// 滚动到最右侧
					}
				}, 200);
			} else {
				pointText.setText("0");
				questionCountText.setText("0题");
				timeText.setText("0天");
				lessonCountText.setText("0个");
				listLayout.removeAllViews();
			}
		}
	}

	/**
	 * Expects index to be a child already in chartLayout and recolours only that bar; callers use
	 * it straight after drawChart has rebuilt all bars.
	 */
	private void highlightBar(int index) {
		TextView daytext = (TextView) chartLayout.getChildAt(index).findViewById(R.id.his_date);
		TextView topText = (TextView) chartLayout.getChildAt(index).findViewById(R.id.his_count);
		ImageView imageView = (ImageView) chartLayout.getChildAt(index).findViewById(R.id.his_length);
		imageView.setBackgroundColor(getResources().getColor(R.color.chart_yellow));
		topText.setTextColor(getResources().getColor(R.color.chart_yellow));
		daytext.setTextColor(getResources().getColor(R.color.chart_yellow));
	}

	/** 显示较多网络异常信息；不明原因错误和提示 */
	private void showMessage(String message, final boolean withSettings) {
		// Nothing is shown once the activity is finishing, so no dialog is attached to a closing
		// window.
		if (isFinishing()) {
			return;
		}
		// Each call on an open screen creates a new dialog and replaces the stored reference.
		messageDialog = new AlertDialog.Builder(this).create();
		// show comes first because the dialog builds its own layout when first shown; the custom
		// layout set on the window afterwards replaces it.
		messageDialog.show();
		Window window = messageDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentEdit = (TextView) window.findViewById(R.id.content_tv);
		contentEdit.setText(message);
		Button okButton = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleButton = (Button) window.findViewById(R.id.cancle_btn);
		// The settings variant is only used for the no-network case: it adds a cancel button and
		// turns the confirm button into a shortcut to the device's network settings.
		if (withSettings) {
			cancleButton.setVisibility(View.VISIBLE);
			okButton.setText("设置网络");
		} else {
			cancleButton.setVisibility(View.GONE);
			okButton.setText("确认");
		}
		// Both branches dismiss the dialog; only the settings variant also opens network settings.
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (withSettings) {
					messageDialog.dismiss();
					Ap.openNetworkSettings(MyTrack.this);
				} else {
					messageDialog.dismiss();
				}
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}

}
