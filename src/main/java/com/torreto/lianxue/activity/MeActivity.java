/*
 * Shows the user's profile tab and links each row to its own screen. onCreate binds the views and
 * click handlers, creates a main-thread handler, and then calls loadUserInfo. loadUserInfo posts
 * the request on a worker thread and sends the outcome to that handler as message 1 (the response
 * text) or 9 (failure). The handler saves the user fields into UserPrefs and fills the name,
 * department and phone-binding views. onResume reloads the avatar from UserPrefs, so a value
 * stored there since creation is shown.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeActivity extends BaseActivity{
	/**
	 * Progress dialog shown while the user info request runs. It is dismissed on every path the
	 * worker thread can take.
	 */
	WaitingDialog loader;
	/**
	 * Holds the most recent dialog from showMessageDialog; the button listeners dismiss it through
	 * this field.
	 */
	AlertDialog dialog;
	private Handler handler;
	ImageView messageIcon;
	CircularImage avatarView;
	TextView nameView;
	TextView departmentView;
	RelativeLayout userRow;
	LinearLayout mistakesRow;
	LinearLayout favoritesRow;
	LinearLayout tasksRow;
	LinearLayout leaderboardRow;
	LinearLayout phoneRow;
	TextView bindStatusView;
	LinearLayout trackRow;
	LinearLayout settingsRow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.meactivity);
		
		loader = new WaitingDialog(this);
		
		messageIcon = (ImageView)findViewById(R.id.mess_iv);
		avatarView = (CircularImage)findViewById(R.id.avatar_iv);
		nameView = (TextView)findViewById(R.id.name_tv);
		departmentView =(TextView)findViewById(R.id.depart_tv);
		
		messageIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MsgActivity.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		userRow = (RelativeLayout)findViewById(R.id.user_rl);
		userRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, UserInfoActivity.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		mistakesRow = (LinearLayout)findViewById(R.id.mistakes_ll);
		favoritesRow = (LinearLayout)findViewById(R.id.shoucang_ll);
		tasksRow = (LinearLayout)findViewById(R.id.renwu_ll);
		leaderboardRow = (LinearLayout)findViewById(R.id.paihang_ll);
		phoneRow = (LinearLayout)findViewById(R.id.phoneno_ll);
		bindStatusView = (TextView)findViewById(R.id.isbind_tv);
		trackRow = (LinearLayout)findViewById(R.id.guiji_ll);
		settingsRow = (LinearLayout)findViewById(R.id.shezhi_ll);
		
		mistakesRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MistakeAnalysis.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		favoritesRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, Myfavors.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		tasksRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyTasks.class);
				MeActivity.this.startActivity(intent);
			}
		});
				
		leaderboardRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyLeaderboard.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		phoneRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, BindPhone.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		trackRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyTrack.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		settingsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, SettingActivity.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		
		// Must be set before loadUserInfo, because the worker thread it starts posts its result to
		// this handler.
		handler = new MeHandler(Looper.getMainLooper());
		
		loadUserInfo();
	}
	
	/**
	 * Sends an empty parameter map to a URL built from two string resources. A non-empty response
	 * becomes message 1 with the text as its payload, while a null or empty response, or any
	 * exception, becomes message 9. With no network, no request is made and a dialog offering
	 * network settings is shown.
	 */
	private void loadUserInfo(){
		if(Ap.isNetworkAvailable()){
			loader.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map params = new HashMap();
						String url = getString(R.string.dataservice_post)+getString(R.string.inter_getuserinfo);
						String response = Ap.postRequest (url, params, false, true);
						Log.e("getUserInfo", "str======"+response);
						if(response != null && !"".equals(response)){
							loader.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}else{ 
							loader.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loader.dismiss();
						Log.e("getUserInfo", "异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Shows a custom two-button dialog. With isSettingNetWork true, both buttons are visible and
	 * confirm opens network settings after dismissing. With false, cancel is hidden and confirm
	 * only dismisses.
	 */
	private void showMessageDialog(String message, final boolean isSettingNetWork){
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom layout set next
		// is what appears.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentview = (TextView)window.findViewById(R.id.content_tv);
		contentview.setText(message);
		Button confirmbtn = (Button)window.findViewById(R.id.confirm_btn);
		Button canclebtn = (Button)window.findViewById(R.id.cancle_btn);
		if(isSettingNetWork){
			canclebtn.setVisibility(View.VISIBLE);
			confirmbtn.setText("设置网络");
		}else{
			canclebtn.setVisibility(View.GONE);
			confirmbtn.setText("确认");
		}

		confirmbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSettingNetWork){
					dialog.dismiss();
					Ap.openNetworkSettings(MeActivity.this);
				}else{
					dialog.dismiss();
				}
				
			}
		});
		
		canclebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
	}
	
	class MeHandler extends Handler {
		public MeHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			// Runs on the main looper, so the view updates below happen on the UI thread.
			switch(msg.what){
			case 1:
				try {
					Map allMap = Ap.parseJsonToMap(msg.obj.toString());
					// A result of 0 means success and "value" holds the user object. Any other
					// result shows the server's "message" text.
					int result = ((Integer) allMap.get("result")).intValue();
					if(result == 0){
						JSONObject jobj = new JSONObject(allMap.get("value").toString());
						// Each JSONObject getter throws if its key is missing. Control then jumps
						// to the catch block, which shows the generic error, while the fields
						// already saved stay in UserPrefs.
						UserPrefs.saveUserId(jobj.getInt("id"));//用户id
						
						UserPrefs.setUserName(jobj.getString("name"));//用户名
						nameView.setText(jobj.getString("name"));
						UserPrefs.setUserRealName(jobj.getString("realName"));//真实姓名
						
						// Avatar, birth and phone are saved only when non-empty, so an empty value
						// from the server leaves any earlier stored value in place.
						if(!"".equals(jobj.getString("avatar"))){
							Glide.with(getApplicationContext()).load(jobj.getString("avatar")).into(avatarView);
							UserPrefs.setUserAvatar(jobj.getString("avatar"));
						}
						
						// Only a gender of 1 is stored as male; every other value, including 0, is
						// stored as female.
						if(jobj.getInt("gender") != 1){
							UserPrefs.setUserSex("女");
						}else{
							UserPrefs.setUserSex("男");
						}
						
						if(!"".equals(jobj.getString("birth"))){
							UserPrefs.setUserBirthday(jobj.getString("birth"));
						}
						
						if(!"".equals(jobj.getString("phone"))){
							UserPrefs.setUserPhone(jobj.getString("phone"));
							UserPrefs.setBindPhone(true);
						}
						
						UserPrefs.setUserRank(jobj.getString("rank"));
						UserPrefs.setUserDepart(jobj.getString("department"));
						
						departmentView.setText(jobj.getString("department"));
						// Reads the binding flag back from UserPrefs, so a phone bound earlier
						// still shows even if this response's phone was empty.
						if(UserPrefs.isBindPhone()){
							bindStatusView.setText(UserPrefs.getUserPhone());
						}else{
							bindStatusView.setText("未绑定");
						}
					}else{
						String message = allMap.get("message").toString();
						if(message != null){
							showMessageDialog(message,false);
						}else{
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the avatar each time the screen resumes, so one stored elsewhere appears without
		// a new request. Nothing loads when the stored value is empty.
		if(!"".equals(UserPrefs.getUserAvatar())){
			Glide.with(getApplicationContext()).load(UserPrefs.getUserAvatar()).into(avatarView);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns false without calling super, so the default back handling that would
			// finish this screen does not run here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
