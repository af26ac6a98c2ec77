/*
 * Splash screen that waits two seconds and then routes the user. It goes to the guide if
 * UserPrefs.isGuided is false, to the login screen if UserPrefs.isLoggedIn is false, and otherwise
 * into an automatic login with the name and password from UserPrefs. The login runs on a worker
 * thread and hands its result to LoginHandler on the main looper: code 1 carries the response, and
 * code 9 stands for an empty reply or an exception. A successful reply stores the user id, ticket
 * and login date and opens the main tabs; a failure shows a message and opens the login screen.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.b.d;

/**
 * 
 * 欢迎页
 * 
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Static reference to the latest welcome screen, set in onCreate.
	 */
	public static WelcomeActivity instance = null;

	private Handler loginHandler;
	WaitingDialog loadingDialog;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before setContentView; here it also precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		instance = this;

		loadingDialog = new WaitingDialog(this);

		// onFinish fires once after 2000 ms. The 1500 ms tick interval has no effect because
		// onTick is empty.
		new CountDownTimer(2000, 1500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {

				navigateNext();
			}
		}.start();

		loginHandler = new LoginHandler(Looper.getMainLooper());
	}

	private void navigateNext() {
		Intent intent;
		if (UserPrefs.isGuided()) {

			if (UserPrefs.isLoggedIn()) {

				login();

			} else {

				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.finish();

			}
		} else {

			intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			this.finish();
		}

	}

	private void showLoginError(String strMessage) {

		if ("".equals(strMessage))
			ToastHelper.show(getString(R.string.backdataerror));
		else
			ToastHelper.show(strMessage);

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}

	class LoginHandler extends Handler {

		public LoginHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				Map<String, Object> allMap = Ap.parseJsonToMap(msg.obj.toString());
				// Integer.equals only matches another Integer, so "result" must parse as the
				// integer 0; a string "0" or a Long 0 counts as failure.
				if (Integer.valueOf(0).equals(allMap.get("result"))) {

					Map<String, Object> valueMap = Ap.parseJsonToMap(allMap.get("value").toString());

					// A missing id, ticket or loginDate, or an id that is not an Integer, throws
					// here and is reported as the generic data error.
					try {

						UserPrefs.saveUserId(((Integer) valueMap.get("id")).intValue());
						UserPrefs.setUserTicket(valueMap.get("ticket").toString());
						UserPrefs.setLoginDate(valueMap.get("loginDate").toString());
						UserPrefs.setLoggedIn(true);

						Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
						startActivity(intent);

					} catch (Exception ex) {
						ex.printStackTrace();
						showLoginError("");
					}
				} else {
					if (allMap.get("message") != null) {

						showLoginError(allMap.get("message").toString());

					} else {

						showLoginError("");

					}

				}
				break;
			}
			case 9:
				showLoginError("");
				break;
			default:
				break;
			}

		}

	}

	private void login() {

		// Offline, no request is made; a toast asks the user to check the network and the login
		// screen opens.
		if (Ap.isNetworkAvailable()) {

			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						String url = WelcomeActivity.this.getString(R.string.dataservice_post) + WelcomeActivity.this.getString(R.string.inter_login);

						Map<String, String> params = new HashMap<String, String>();
						params.put("name", UserPrefs.getLoginName());
						// The stored value is already the password's SHA-1 hash, as the login sends it.
						params.put("password", UserPrefs.getLoginPass());
						params.put("pushDeviceId", d.getRegistrationId(WelcomeActivity.this));

						String response = Ap.postRequest(url, params, true, false);
						// 返回内容含登录凭证，只记录长度
						Log.e("login", "str.length======" + (response == null ? 0 : response.length()));
						// Checking "" first lets a null response reach the second test without
						// throwing; either way code 9 is sent.
						if ("".equals(response) || response == null) {

							loadingDialog.dismiss();
							// 9：返回数据为空
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							loginHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();

							// 1：登录返回数据
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							loginHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();

						loadingDialog.dismiss();
						Log.e("LGOIN", "异常==" + e.getLocalizedMessage());

						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						loginHandler.sendMessage(msg);

					}

				}
			}).start();

		} else {

			ToastHelper.show(getString(R.string.plzchecknet));

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		}

	}

}
