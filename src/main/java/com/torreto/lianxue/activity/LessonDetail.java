/*
 * Shows one lesson's detail in one of two modes, picked by the "type" extra: 0 for a catalogue
 * lesson the user can add, and any other value for a lesson the user already has. Each server call
 * is a POST on a new thread, and its outcome goes to the static handler on the main looper as a
 * message code. Code 1 is catalogue detail, 2 is my-lesson detail, 3 is the add result, 4 is a
 * refresh and 9 is a failure. The handler fills the views and binds the read and action buttons. A
 * "LESSONDETAIL_REFRESH" broadcast reloads the my-lesson detail. Leaving through the title-bar
 * button or the back key stops the duration service and posts the quit duration.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.service.PostDurationService;
import com.torreto.lianxue.view.StarBar;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程详情界面
 * */
public class LessonDetail extends BaseActivity {
	private int lessonId = 0;
	private int lessonType = 0;
	/**
	 * Static so that the static Receiver can reach it; each onCreate replaces it, so messages go
	 * to the most recently created instance.
	 */
	private static Handler handler;
	WaitingDialog loadingDialog;
	Receiver receiver;
	AlertDialog dialog;
	
	LinearLayout allCenterLayout;
	LinearLayout myCenterLayout;
	TextView processText;
	TextView pointText;
	TextView timeText;
	ImageView picture;
	TextView nameText;
	TextView typeText;
	TextView dateText;
	StarBar starBar;
	TextView readText;
	TextView countText;
	TextView introText;
	TextView catalogText;
	WebView webView;
	Button actionButton;
	ImageButton backButton;
	TextView descText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before initViews and the load choice below, because both branch on lessonType.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessondetail);
		loadingDialog = new WaitingDialog(this);
		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ap.stopDurationService(LessonDetail.this);
				Ap.postQuitDuration();
				finish();
			}
		});
		initViews();
		// Created before either load call, since their worker threads send their results to it.
		handler = new LessonHandler(Looper.getMainLooper());
		if (lessonType == 0) {
			loadMaterialDetail();
		}else {
			loadMyLessonDetail();
		}
		receiver = new Receiver();
		// Unregistered in onDestroy; a broadcast with this action leads to a delayed code-4
		// message.
		registerReceiver(receiver, new IntentFilter("LESSONDETAIL_REFRESH"));
	}

	/**
	 * 添加课程
	 * */
	private void addLesson() {
		// Adds lessonId to the user's lessons; code 3 carries a non-empty response, and code 9
		// covers an empty or null response or any exception.
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String urlString = getString(R.string.dataservice_post)+getString(R.string.inter_addlesson);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(lessonId));
						String response = Ap.postRequest(urlString, params, false, true);
						Log.e("addLesson", "str======"+response);
						// Putting the literal first makes the check work for null too:
						// "".equals(null) is false, and the null test after it catches that case.
						if ("".equals(response) || null == response) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						}else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("addLesson", "异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Fetches catalogue detail for lessonId; the response goes out as code 1, and failures as code
	 * 9.
	 */
	private void loadMaterialDetail() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String urlString = getString(R.string.dataservice_post)+getString(R.string.inter_getlesdetail_all);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(lessonId));
						String response = Ap.postRequest(urlString, params, false, true);
						Log.e("getMaterialDetail", "str======"+response);
						if ("".equals(response) || null == response) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						}else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getMaterialDetail", "异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Fetches the user's own lesson detail; it is also called again for code 4 after a refresh
	 * broadcast.
	 */
	private void loadMyLessonDetail() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String urlString = getString(R.string.dataservice_post)+getString(R.string.inter_getlesdetail_my);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(lessonId));
						String response = Ap.postRequest(urlString, params, false, true);
						Log.e("getLessonDetail", "str======"+response);
						if ("".equals(response) || null == response) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						}else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getLessonDetail", "异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	class LessonHandler extends Handler {
		public LessonHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> rootMap = null;
			JSONObject jsonObj = null;
			switch (msg.what) {
			case 1://获取素材详情
				try {
					rootMap = Ap.parseJsonToMap(msg.obj.toString());
					// A result of 0 means success, and "value" holds the lesson as a JSON string
					// that is parsed again below.
					if (((Integer)rootMap.get("result")).intValue() == 0) {
						String value = rootMap.get("value").toString();
						jsonObj = new JSONObject(value);
						// The value is discarded, but a missing "id" throws and lands in the
						// catch, which shows the data-error dialog.
						jsonObj.getInt("id");
						nameText.setText(jsonObj.getString("name"));
						Glide.with(getApplicationContext()).load(jsonObj.getString("thumb")).into(picture);
						typeText.setText(jsonObj.getString("category"));
						dateText.setText("发布日期："+jsonObj.getString("date"));
						descText.setText(jsonObj.getString("intro"));
						countText.setText(jsonObj.getInt("learnerCount")+"人正在学习");
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addLesson();
							}
						});
					}else {
						if (rootMap.get("message").toString() != null) {
							showMessageDialog(rootMap.get("message").toString(), false);
						}else {
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 2://获取我的课程详情，并启动记录课程时长服务
				try {
					rootMap = Ap.parseJsonToMap(msg.obj.toString());
					if (((Integer)rootMap.get("result")).intValue() == 0) {
						String value = rootMap.get("value").toString();
						jsonObj = new JSONObject(value);
						final int id = jsonObj.getInt("id");
						Glide.with(getApplicationContext()).load(jsonObj.getString("thumb")).into(picture);
						nameText.setText(jsonObj.getString("name"));
						typeText.setText(jsonObj.getString("category"));
						// A non-empty deadline is shown in red in place of the publish date, which
						// is shown in grey.
						if (!"".equals(jsonObj.getString("deadline"))) {
							dateText.setText("截至日期："+jsonObj.getString("deadline"));
							dateText.setTextColor(getResources().getColor(R.color.red_general));
						}else {
							dateText.setText("发布日期："+jsonObj.getString("date"));
							dateText.setTextColor(getResources().getColor(R.color.deep_grey));
						}
						starBar.setStarMark(jsonObj.getInt("rating"));
						final double position = jsonObj.getDouble("position");
						// Percent format multiplies by 100, so a position of 0.25 becomes "25%" in
						// common locales.
						processText.setText(formatPercent(jsonObj.getDouble("position")));
						JSONObject question = jsonObj.getJSONObject("question");
						pointText.setText(question.getInt("right")+"/"+question.getInt("total"));
						// The accuracy value is what fills timeText.
						timeText.setText(formatPercent(jsonObj.getDouble("accuracy")));
						descText.setText(jsonObj.getString("intro"));
						// The "content" value is passed to the reader as its "url" extra, together
						// with id, position and the lesson name.
						final String content = jsonObj.getString("content");
						readText.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(LessonDetail.this, OnlineReadWebviewActivity.class).putExtra("url", content).
										putExtra("lesid", id).putExtra("position", position).putExtra("lesname", nameText.getText().toString()));
							}
						});
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {//开始答题
								startActivity(new Intent(LessonDetail.this, AnswerActivity.class).putExtra("id", id));
								finish();
							}
						});
						Log.e("*****************", "=======开启记录课程时长服务,recordId====="+jsonObj.getInt("recordId"));
						// The record id is stored in Ap.courseId just before the duration service
						// is started.
						Ap.courseId = jsonObj.getInt("recordId");
						startService(new Intent(LessonDetail.this, PostDurationService.class));
					}else {
						if (rootMap.get("message").toString() != null) {
							showMessageDialog(rootMap.get("message").toString(), false);
						}else {
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 3://添加课程成功后跳转到我的课程列表
				try {
					rootMap = Ap.parseJsonToMap(msg.obj.toString());
					if (((Integer)rootMap.get("result")).intValue() == 0) {
						// Opens the user's lesson list with type 0, then closes the catalogue list
						// if one is open, then closes this screen.
						startActivity(new Intent(LessonDetail.this, MyLessonsList.class).putExtra("type", 0).putExtra("title", "我的课程"));
						if (LessonsList.instance != null) {
							LessonsList.instance.finish();
						}
						finish();
					}else {
						if (rootMap.get("message").toString() != null) {
							showMessageDialog(rootMap.get("message").toString(), false);
						}else {
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 4://收到刷新广播后重新获取当前课程详情
				// Runs on the main thread, but loadMyLessonDetail starts its own worker thread.
				loadMyLessonDetail();
				break;
				
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}
	
	private void initViews() {
		allCenterLayout = (LinearLayout) findViewById(R.id.center_all);
		myCenterLayout = (LinearLayout) findViewById(R.id.center_my);
		processText = (TextView) findViewById(R.id.process_tv);
		pointText = (TextView) findViewById(R.id.point_tv);
		timeText = (TextView) findViewById(R.id.time_tv);
		picture = (ImageView) findViewById(R.id.pic);
		nameText = (TextView) findViewById(R.id.name_tv);
		typeText = (TextView) findViewById(R.id.type_tv);
		dateText = (TextView) findViewById(R.id.date_tv);
		starBar = (StarBar) findViewById(R.id.starbar);
		readText = (TextView) findViewById(R.id.read_tv);
		countText = (TextView) findViewById(R.id.count_tv);
		introText = (TextView) findViewById(R.id.intro_tv);
		catalogText = (TextView) findViewById(R.id.catalog_tv);
		webView = (WebView) findViewById(R.id.webview);
		actionButton = (Button) findViewById(R.id.btn);
		descText = (TextView) findViewById(R.id.jianjie_tv);
		// Hides the progress, rating and read views in catalogue mode; my-lesson mode hides the
		// learner count instead.
		if (lessonType == 0) {//全部课程
			allCenterLayout.setVisibility(View.VISIBLE);
			myCenterLayout.setVisibility(View.GONE);
			starBar.setVisibility(View.GONE);
			readText.setVisibility(View.GONE);
			countText.setVisibility(View.VISIBLE);
			actionButton.setText("加入到我的课程");
		}else {//我的课程
			allCenterLayout.setVisibility(View.GONE);
			myCenterLayout.setVisibility(View.VISIBLE);
			starBar.setVisibility(View.VISIBLE);
			readText.setVisibility(View.VISIBLE);
			countText.setVisibility(View.GONE);
			actionButton.setText("开始答题");
		}
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
	}
	
	/**
	 * Returns an empty string if formatting throws.
	 */
	private String formatPercent(Double percent) {
		String res = "";
		try {
			NumberFormat nFormat = NumberFormat.getPercentInstance();
			res = nFormat.format(percent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Does nothing once the activity is finishing; when isNetworkDlg is true, the dialog offers
	 * cancel plus a confirm that opens network settings.
	 */
	private void showMessageDialog(String message, final boolean isNetworkDlg) {
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first, and only then is its window given the custom layout and its
		// buttons looked up.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(message);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		if (isNetworkDlg) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		}else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkDlg) {
					dialog.dismiss();
					Ap.openNetworkSettings(LessonDetail.this);
				}else {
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
		// The back key stops the duration service and finishes the screen, yet the event still
		// goes on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Ap.stopDurationService(this);
			Ap.postQuitDuration();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null ) {
			unregisterReceiver(receiver);
		}
	}

	private void readIntentExtras() {
		// A missing extra defaults to 0, which picks catalogue mode and lesson id 0.
		lessonId = getIntent().getIntExtra("id", 0);
		lessonType = getIntent().getIntExtra("type", 0);
	}
	
	public static class Receiver extends BroadcastReceiver {
		public Receiver() {
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The Handler is bound to the thread that runs onReceive, and the code-4 message is
			// sent through the static handler 300 ms later.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = "";
					handler.sendMessage(msg);
				}
			}, 300);
		}
	}
}
