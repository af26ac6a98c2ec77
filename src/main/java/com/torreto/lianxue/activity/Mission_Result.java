/*
 * Shows the result of a finished stage from its intent extras and lets the player replay it or go
 * on to the next stage. onCreate picks the star, cup and light images by rating and wires the
 * buttons. Both buttons call startStage, which posts the stage id on a worker thread. It reports
 * to MissionResultHandler on the main looper as code 1 (reply in obj, stage id in arg1) or code 9
 * (failure). On success the handler opens WebviewActivity for that stage and closes this screen;
 * failures and server messages go through showMessageDialog.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission_Result extends BaseActivity {
	ImageButton backButton;

	WaitingDialog loadingDialog;
	AlertDialog dialog;

	ImageView starsView, pigView;
	TextView textView;
	ImageView lightView;
	Button rechallengeButton, detailButton, toNextButton;
	LinearLayout nextLayout;
	
	private Handler handler;
	
	//intent extras
	private int thisId = 0;
	private int rating = 0;
	private int time = 0;
	private int nextId = 0;
	private boolean nextEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before the layout is built because the rating and the next flag decide
		// what is shown below.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mission_result);
		
		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Mission_Result.this.finish();

			}
		});

		starsView = (ImageView) findViewById(R.id.stars_iv);
		pigView = (ImageView) findViewById(R.id.pig_iv);
		textView= (TextView) findViewById(R.id.text_tv);
		rechallengeButton = (Button) findViewById(R.id.rechallenge_btn);
		detailButton = (Button) findViewById(R.id.detail_btn);
		toNextButton = (Button) findViewById(R.id.tonext_btn);
		nextLayout = (LinearLayout) findViewById(R.id.next_ll);
		lightView = (ImageView) findViewById(R.id.light_iv);
		
		// Only 3 gets the light and the shaking cup; 2 and 1 have their own images, and any other
		// value, such as 0, -1 or 5, falls through to the zero-star images.
		if (rating == 3) {
			lightView.setVisibility(View.VISIBLE);
			starsView.setImageResource(R.drawable.guankaresult_star_three);
			pigView.setImageResource(R.drawable.gamecup_threestar);
			
			// The Handler is made on the UI thread, so the shake runs there about 600 ms after
			// onCreate.
			Handler shakeHandler = new Handler();
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					Ap.shake(pigView);					
				}
			};
			shakeHandler.postDelayed(r, 600);
		} else if (rating == 2) {
			lightView.setVisibility(View.GONE);
			starsView.setImageResource(R.drawable.guankaresult_star_two);
			pigView.setImageResource(R.drawable.gamecup_twostar);
		} else if (rating == 1) {
			lightView.setVisibility(View.GONE);
			starsView.setImageResource(R.drawable.guankaresult_star_one);
			pigView.setImageResource(R.drawable.gamecup_onestar);
		} else {
			lightView.setVisibility(View.GONE);
			starsView.setImageResource(R.drawable.guankaresult_star_zero);
			pigView.setImageResource(R.drawable.gamecup_zerostar);			
		}
		
		// Replay is offered for any score below three stars; a full score hides it.
		if (rating==3) {
			rechallengeButton.setVisibility(View.GONE);
		} else {
			rechallengeButton.setVisibility(View.VISIBLE);
		}
		
		// Only hidden here; when nextEnabled is true the button keeps the visibility set in the
		// layout.
		if (!nextEnabled) {
			toNextButton.setVisibility(View.GONE);
		}
		
		rechallengeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStage(thisId);
			}
		});
		
		toNextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStage(nextId);
			}
		});
		
		// Sets the shared flag on Ap each time a result screen is created, whatever the rating.
		Ap.isMissionChanged = true;
		
		// Created last in onCreate; it is only used by startStage, which runs from button clicks
		// after onCreate returns.
		handler = new MissionResultHandler(Looper.getMainLooper());
		
	}
	
	/**
	 * Without network it shows the settings dialog and sends nothing. Otherwise the waiting dialog
	 * covers the request, the post runs off the main thread, and a null or empty reply or any
	 * exception becomes code 9.
	 */
	private void startStage(final int stageid){
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			Thread t = new Thread(new Runnable() {				
				@Override
				public void run() {
					String response;			
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_startstage);
						Map<String, String> paramsMap = new HashMap<String, String>();					
						paramsMap.put("id", String.valueOf(stageid));
						
						response = Ap.postRequest(url, paramsMap, false, true);
						Log.e("startStage", "str======" + response);
						if ("".equals(response)||response==null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							// Carries the requested id to the handler, which puts it into the
							// WebviewActivity intent.
							msg.arg1 = stageid;
							handler.sendMessage(msg);				
						}	
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("startStage","异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;// 请求失败
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			});
			t.start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	private void showMessageDialog(String msg, final boolean hasSettings){
		// A closing activity gets no dialog, so a handler message that arrives after finish shows
		// nothing.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when first shown and would replace one set earlier.
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.messagedialog);
		TextView content = (TextView) win.findViewById(R.id.content_tv);
		content.setText(msg);
		Button confirmButton = (Button) win.findViewById(R.id.confirm_btn);
		Button cancleButton = (Button) win.findViewById(R.id.cancle_btn);
		if (hasSettings) {
			cancleButton.setVisibility(View.VISIBLE);
			confirmButton.setText("设置网络");
		}else {
			cancleButton.setVisibility(View.GONE);
			confirmButton.setText("确认");	
		}
		confirmButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (hasSettings) {
					dialog.dismiss();
					Ap.openNetworkSettings(Mission_Result.this);				
				}else {
					dialog.dismiss();
				}
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
	}

	/**
	 * Missing extras become 0 or false, so with no extras the screen shows zero stars, replays
	 * stage 0 and hides the next button.
	 */
	private void readIntentExtras() {
		thisId = getIntent().getIntExtra("thisid", 0);
		rating = getIntent().getIntExtra("rating", 0);
		time = getIntent().getIntExtra("time", 0);
		nextId = getIntent().getIntExtra("nextid", 0);
		nextEnabled= getIntent().getBooleanExtra("nextisEnable", false);
	}
	
	class MissionResultHandler extends Handler{

		public MissionResultHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			case 1:

				Map<String, Object> map = Ap.parseJsonToMap(msg.obj
						.toString());
				// Comparing through String.valueOf accepts result as the number 0 or the text "0".
				if ("0".equals(String.valueOf(map.get("result")))) {
					String json = map.get("value").toString();
					
					try {
						// value must be a JSON object with name and url; if either is missing the
						// JSONException is only printed and this screen stays open.
						JSONObject stageObject = new JSONObject(json);
						startActivity(new Intent(Mission_Result.this, WebviewActivity.class)
									.putExtra("stageid", msg.arg1)
									.putExtra("title", stageObject.getString("name"))
									.putExtra("url", stageObject.getString("url"))
									.putExtra("isGame", true));						
						// Finishing replaces the result screen with the stage, so going back from
						// the stage skips it.
						Mission_Result.this.finish();					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-zero result shows the server's message when present, else the generic
					// data error.
					if (map.get("message") != null)
						showMessageDialog(map.get("message").toString(),
								false);
					else
						showMessageDialog(
								getString(R.string.backdataerror), false);
				}
				break;
			}
		}		
	}
}
