/*
 * Login screen: once both fields are non-empty, a worker thread posts the name, the SHA-1 of the
 * password and the value of d.getRegistrationId as "pushDeviceId". The raw response goes to
 * LoginHandler on the main looper. Code 1 with a result of 0 stores the credentials and session
 * values in UserPrefs, opens MainTabActivity and finishes this screen. Any other result, code 9 or
 * a parse failure shows a message dialog. On creation the activity also finishes WelcomeActivity
 * through its static instance and publishes itself in its own static instance field.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.b.d;

public class LoginActivity extends BaseActivity {

	EditText usernameEt;

	EditText passwordEt;

	TextView forgotPassTv;

	Button loginBtn;

	TextView titleTv;

	WaitingDialog loadingDialog;

	AlertDialog messageDialog;

	private Handler handler;

	/**
	 * Set in onCreate to the most recently created login screen, so other screens can reach it.
	 */
	public static LoginActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);
		instance = this;
		loadingDialog = new WaitingDialog(this);
		// Closes the welcome screen if it is still alive, so back does not return to it.
		if (WelcomeActivity.instance != null) {
			WelcomeActivity.instance.finish();
		}
		titleTv = (TextView) findViewById(R.id.titlename);
		titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/logintext.TTF"));
		usernameEt = (EditText) findViewById(R.id.username_et);
		passwordEt = (EditText) findViewById(R.id.pass_et);
		forgotPassTv = (TextView) findViewById(R.id.forgotpass_tv);
		forgotPassTv.setText("< 忘记密码");
		loginBtn = (Button) findViewById(R.id.login_btn);
		forgotPassTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A request is sent only after both fields pass validateInput.
				if (validateInput()) {
					login();
				}

			}
		});
		handler = new LoginHandler(Looper.getMainLooper());
	}

	/**
	 * Sends the login request on a new thread and posts code 1 with the response, or code 9 for an
	 * empty or null response or any exception. Without a network it shows the network-settings
	 * dialog instead.
	 */
	private void login() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post) + getString(R.string.inter_login);
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", usernameEt.getText().toString());
						// The password is sent as the hash from Ap.sha1, not as typed.
						params.put("password", Ap.sha1(passwordEt.getText().toString()));
						params.put("pushDeviceId", d.getRegistrationId(LoginActivity.this));
						String response = Ap.postRequest(url, params, true, false);
						// 响应中含登录凭据，不记录内容
						Log.e("login", "str======" + (response == null ? "null" : response.length() + " chars"));
						// An empty and a null response both lead to code 9, because
						// "".equals(null) is false and the null check still runs.
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
							return;
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("LGOIN", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Checks the username first, so with both fields empty only the username field shakes. Any
	 * character, including a space, counts as input.
	 */
	private boolean validateInput() {
		if (usernameEt.length() == 0) {
			Ap.shake(usernameEt);
			return false;
		} else if (passwordEt.length() == 0) {
			Ap.shake(passwordEt);
			return false;
		}
		return true;
	}

	/**
	 * Same dialog scheme as the dashboard: true adds a cancel button and a confirm button that
	 * opens the network settings, false shows a single confirm button.
	 */
	private void showMessage(String msg, final boolean showSetting) {
		messageDialog = new AlertDialog.Builder(this).create();
		messageDialog.show();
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
					messageDialog.dismiss();
					Ap.openNetworkSettings(LoginActivity.this);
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

	class LoginHandler extends Handler {
		public LoginHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> allMap = Ap.parseJsonToMap(msg.obj.toString());
				// Comparing through Integer.valueOf(0).equals treats a missing or non-integer
				// "result" as a failure without throwing.
				if (Integer.valueOf(0).equals(allMap.get("result"))) {
					Map<String, Object> valueMap = Ap.parseJsonToMap(allMap.get("value").toString());
					try {
						// Stores the name and the password as typed, not the hash that was sent,
						// plus the id, ticket and loginDate from the response. The logged-in flag
						// is set only after all of these succeed.
						UserPrefs.setLoginName(usernameEt.getText().toString());
						UserPrefs.setLoginPass(passwordEt.getText().toString());
						UserPrefs.saveUserId((Integer) valueMap.get("id"));
						UserPrefs.setUserTicket(valueMap.get("ticket").toString());
						UserPrefs.setLoginDate(valueMap.get("loginDate").toString());
						UserPrefs.setLoggedIn(true);
						startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
						// Finishing after MainTabActivity starts means back does not return to the
						// login screen.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.backdataerror), false);
					}
				} else {
					// A missing "message" falls back to the generic data error.
					if (allMap.get("message") != null) {
						showMessage(allMap.get("message").toString(), false);
					} else {
						showMessage(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 9:
				showMessage(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}
}
