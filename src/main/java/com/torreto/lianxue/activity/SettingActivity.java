/*
 * Drives a settings screen with rows for changing the password, checking for an app update,
 * clearing the cache and opening an about page, plus a logout button behind a confirmation dialog.
 * The update check and logout each post a request on a new background thread and pass the reply to
 * a main-looper handler as a Message whose what code is 1 (logout reply), 2 (update reply) or 9
 * (empty reply or failure). The handler parses the reply and shows a dialog. After a successful
 * logout it instead clears stored user data and moves to the login screen. All dialogs reuse one
 * layout and are stored in a single shared field.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.ActivityStack;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.util.CacheUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity{

	ImageButton backButton;
	/**
	 * Shown only while a logout request is in flight; the worker thread dismisses it on each of
	 * its three exit paths before posting a message.
	 */
	WaitingDialog loadingDialog;
	/**
	 * Each dialog builder overwrites this field, and every button listener dismisses whatever it
	 * refers to at click time, so it always targets the most recently built dialog.
	 */
	AlertDialog dialog;
	
	RelativeLayout changePassRl;
	RelativeLayout versionRl;
	TextView versionTv;
	/**
	 * Spinner image shown in place of versionTv while an update check runs.
	 */
	ImageView updateImage;
	RelativeLayout cacheRl;
	TextView cacheTv;
	RelativeLayout aboutRl;
	
	Button logoutBtn;
	
	
	/**
	 * Worker threads started by checkUpdate and logout post their results here. It is assigned at
	 * the end of onCreate, before any click can start those threads.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);

		loadingDialog = new WaitingDialog(SettingActivity.this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		changePassRl = (RelativeLayout) findViewById(R.id.changepass_rl);
		versionRl = (RelativeLayout) findViewById(R.id.version_rl);
		versionTv = (TextView) findViewById(R.id.version_tv);
		updateImage = (ImageView) findViewById(R.id.update_image);
		cacheRl = (RelativeLayout) findViewById(R.id.cache_rl);
		cacheTv = (TextView) findViewById(R.id.cache_tv);
		aboutRl = (RelativeLayout) findViewById(R.id.about_rl);
		
		logoutBtn = (Button) findViewById(R.id.logout_btn);
		
		
		/*设置显示版本号*/
		versionTv.setText("当前版本："+Ap.getVersionName());
		
		/*获取缓存大小*/
		try {
			// If measuring the cache throws, the label keeps the text from the layout.
			cacheTv.setText(CacheUtil.getCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		

		
		/* 事件点击 */
		changePassRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,ChangePassword.class));
			}
		});
		
		versionRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the spinner and makes the row unclickable before the request, so repeated
				// taps cannot start more checks until handler case 2 or 9 runs, or no network is found.
				setUpdateLoading(true);
				checkUpdate();
			}
		});
		
		cacheRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The label is set to a fixed "0 K" rather than measured again; if clearing
					// throws, the label update is skipped and the old size stays.
					CacheUtil.clearCache(SettingActivity.this);
					cacheTv.setText("0 K");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		aboutRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,AboutActivity.class));
			}
		});
		
		logoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		
		
		
		// Bound to the main looper so handleMessage can touch views even though messages come from
		// background threads.
		handler = new SettingHandler(Looper.getMainLooper());
		
	}
	
	/**
	 * 检查更新
	 */
	private void checkUpdate(){
		// Expects the spinner to be on already. Only the no-network branch turns it off here;
		// otherwise the handler does it.
		if (Ap.isNetworkAvailable()) {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The parameter map is empty, so the request carries no fields. The two
						// flags are passed as true, false here and the other way round in logout.
						Map<String, Object> parameter = new HashMap<String, Object>();
						String dataServiceHost = getString(R.string.dataservice_post);
						String serviceName = getString(R.string.inter_checkupdate);

						String urlString = dataServiceHost + serviceName;
						String response = Ap.postRequest(urlString,parameter,true,false);
						Log.e("checkUpdate", "str======" + response);
						// A non-empty reply is forwarded as what 2; an empty reply or an exception
						// is reported as what 9.
						if (!"".equals(response)&&response!=null) {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = response;
							// The raw reply string travels in obj and is parsed on the main
							// thread.
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("checkUpdate", "异常==" + e.getLocalizedMessage());
						
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
				// No message will reach the handler on this path, so the version row must be
				// restored here or it would stay unclickable.
				setUpdateLoading(false);
				showMessageDialog(getString(R.string.plzchecknet), true);	
		}
		
	}
	
	
	/**
	 * 退出登录
	 */
	private void logout(){
		// Unlike checkUpdate, this path has no spinner to reset; only the loading dialog is tied
		// to the request.
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> parameter = new HashMap<String, Object>();
						String dataServiceHost = getString(R.string.dataservice_post);
						String serviceName = getString(R.string.inter_logout);

						String urlString = dataServiceHost + serviceName;
						String response = Ap.postRequest(urlString,parameter,false,true);
						Log.e("Logout", "str======" + response);
						if (!"".equals(response)&&response!=null) {
							// The dialog is dismissed before the message is sent, in both reply
							// branches and in the catch.
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}
						else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
							}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("Logout", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
				showMessageDialog(getString(R.string.plzchecknet), true);
			
		}
	}
	

	/* Handler Start */

	class SettingHandler extends Handler {
		/**
		 * The activity passes the main looper, so handleMessage runs on the UI thread.
		 */
		public SettingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case ends by showing a dialog (none once this screen is finishing) or, for a
			// successful logout, leaving this screen.
			switch (msg.what) {
			// A result of 0 means success; any other value shows the server's message.
			case 1:
				/* 退出登录 */
				try {
					Map<String, Object> receive = Ap.parseJsonToMap(msg.obj.toString());
					// A missing "result" key gives null and intValue throws; a non-Integer value
					// fails the cast. Either way the catch shows the generic error dialog.
					int result = ((Integer) receive.get("result")).intValue();
					if (result == 0) {
						// Stored user data is cleared and ActivityStack.finishAll is called before
						// LoginActivity starts; finish then closes this screen too.
						UserPrefs.clear();
						ActivityStack.getInstance().finishAll();
						startActivity(new Intent(SettingActivity.this,LoginActivity.class));
						finish();
					} else {
						if (receive.get("message").toString()!=null) {
							showMessageDialog(receive.get("message").toString(), false);
							} else {
								showMessageDialog(getString(R.string.backdataerror), false);
							}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
				
			case 2:
				/*检查更新*/
				setUpdateLoading(false);
				// The spinner has already been reset above, so it stops even when parsing below
				// throws.
				try {
					Map<String, Object> receive = Ap.parseJsonToMap(msg.obj.toString());
					int result = ((Integer) receive.get("result")).intValue();
					if (result == 0) {
						/*----解析value----*/
						String valueStr = receive.get("value").toString();
						// "value" holds a nested JSON object. getString throws JSONException if
						// any of the five keys is missing, which leads to the generic error
						// dialog.
						JSONObject jsonObject = new JSONObject(valueStr);
						String version = jsonObject.getString("version");
						String url = jsonObject.getString("url");
						String content = jsonObject.getString("content");
						String date = jsonObject.getString("date");
						String limited = jsonObject.getString("limited");
						
						Log.e("checkupdate","UPDATE ====="+Ap.isNewerVersion(version));
						Log.e("checkupdate","server====="+version+" // local====="+Ap.getVersionName());
						Log.e("checkupdate","UPDATE limited====="+Ap.isNewerVersion(limited));
						Log.e("checkupdate","server limited====="+limited+" // local====="+Ap.getVersionName());
						
						// "version" decides whether any update is offered, and "limited" decides
						// whether it is forced. For example, if isNewerVersion is true for version
						// but false for limited, the optional dialog with a cancel button appears;
						// if both are true, the forced one appears.
						if (Ap.isNewerVersion(version)) {
							// The body passed on is the change notes, then a newline, then the
							// date.
							showUpdateDialog(content+"\n"+date, Ap.isNewerVersion(limited), version, url);
						} else {
							showMessageDialog(getString(R.string.update_versionisnewest), false);
						}
						
					} else {
						if (receive.get("message").toString()!=null) {
							showMessageDialog(receive.get("message").toString(), false);
							} else {
								showMessageDialog(getString(R.string.backdataerror), false);
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				
				break;
			// Used by both requests. After a failed logout, resetting the version row only
			// restores its normal state.
			case 9:
				setUpdateLoading(false);
				showMessageDialog(getString(R.string.backdataerror), false);
				break;

			default:
				break;
			}
		}
	}

	/*设置显示加载*/
	private void setUpdateLoading(boolean loading){
		// The image swaps in for the version label, and the row stops taking clicks until this is
		// called with false.
		if (loading) {
			versionTv.setVisibility(View.GONE);
			updateImage.setVisibility(View.VISIBLE);
			rotateView(updateImage, true);
			versionRl.setClickable(false);
		} else {
			// clearAnimation comes first because the rotation repeats indefinitely and would
			// otherwise keep running on the hidden view.
			updateImage.clearAnimation();
			updateImage.setVisibility(View.GONE);
			versionTv.setVisibility(View.VISIBLE);
			versionRl.setClickable(true);
		}
	}

	/**
	 * One full turn takes 1200 ms and repeats with no end. Passing false swaps the angles to 360
	 * then 0, so the view turns counterclockwise.
	 */
	public static void rotateView(View target, boolean clockwise) {
		float from = 0.0f;
		float to = 360.0f;
		if (!clockwise) {
			from = 360.0f;
			to = 0.0f;
		}

		RotateAnimation animation = createRotateAnimation(from, to, 1200, Animation.INFINITE);
		target.startAnimation(animation);
	}
	
	private static RotateAnimation createRotateAnimation(float start, float end, int durationMillis, int repeatCount) {
		// The 0.5 relative pivots put the centre of rotation at the view's own centre. The linear
		// interpolator keeps the speed constant, so each repeat joins the next without slowing.
		RotateAnimation rotate = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setRepeatCount(repeatCount);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}
	
	/*应用更新提示框*/
	private void showUpdateDialog(String content,boolean mustUpdate,String newVersion,final String url){
		// Skips building a dialog for a screen that is closing, for example when a reply arrives
		// after the user has left.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(SettingActivity.this).create();
		// The custom layout is set only after show(), because AlertDialog builds its own content
		// when first shown and would otherwise replace it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		String message;
		if (mustUpdate) {
			message = getString(R.string.update_mustupdate)+"\n"+"\n"+"更新版本: "+newVersion;
			// A forced update cannot be dismissed with back or by touching outside, and the cancel
			// button is hidden below, so confirm is the only button.
			dialog.setCancelable(false);
		} else {
			message = getString(R.string.update_hasnewversion) +"\n"+"\n"+"更新版本: "+newVersion;
		}
		message = message + "\n"+"更新内容: "+content;
		contentTv.setText(message);

		Button confirmBt = (Button) window.findViewById(R.id.confirm_btn);
		confirmBt.setText(getString(R.string.update));
		Button cancleBt = (Button) window.findViewById(R.id.cancle_btn);
		confirmBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the download URL from the server in whichever app handles ACTION_VIEW for
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW,
			            Uri.parse(url));
			        startActivity(intent);
			}
		});
		if (mustUpdate) {
			cancleBt.setVisibility(View.GONE);
		}
		cancleBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Reached only from the logout button. Confirming dismisses this dialog and calls logout,
	 * which does its own network check.
	 */
	private void showLogoutDialog(){
		dialog = new AlertDialog.Builder(SettingActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(getString(R.string.confirm_logout));

		Button confirmBt = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBt = (Button) window.findViewById(R.id.cancle_btn);
		confirmBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				logout();
			}
		});
		cancleBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * When isNetwork is true, this is the no-network prompt: the confirm button opens network
	 * settings and cancel is shown. Otherwise there is a single confirm button that only closes the
	 * dialog.
	 */
	private void showMessageDialog(String content,final boolean isNetwork){
		// Same closing-screen guard as showUpdateDialog, since handler replies can arrive late.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(SettingActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(content);

		Button confirmBt = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBt = (Button) window.findViewById(R.id.cancle_btn);
		// Cancel visibility is set in both branches because each dialog inflates the shared layout
		// fresh and must not depend on its default.
		if (isNetwork) {
			cancleBt.setVisibility(View.VISIBLE);
			confirmBt.setText("设置网络");
		} else {
			cancleBt.setVisibility(View.GONE);
			confirmBt.setText("确认");
		}
		confirmBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					dialog.dismiss();
					Ap.openNetworkSettings(SettingActivity.this);
				} else {
					dialog.dismiss();
				}
			}
		});
		cancleBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
}
