/*
 * Lets a logged-in user change their password. Three fields are checked locally, then the old and
 * new passwords are sent to the server from a background Thread. The reply returns to
 * PasswordHandler on the main looper as message 1 (the reply text) or 9 (empty reply or
 * exception). Result 0 shows a non-cancelable dialog that clears saved user data, finishes every
 * stacked activity and opens LoginActivity; any other result shows the server's message. Every
 * dialog is stored in the single dialog field.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.ActivityStack;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangePassword extends BaseActivity {

	ImageButton backButton;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	Button confirmButton;

	WaitingDialog loadingDialog;
	AlertDialog dialog;

	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);

		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		oldPasswordInput = (EditText) findViewById(R.id.oldpass_et);
		newPasswordInput = (EditText) findViewById(R.id.newpass_et);
		confirmPasswordInput = (EditText) findViewById(R.id.newpass_confirm_et);

		confirmButton = (Button) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputs()) {
					// Checks run in order: empty fields via validateInputs, then at least 6
					// characters in the new password, then a match with the confirmation, and only
					// the first failure is reported. Example: a new password of "abc12" fails on
					// length before the two are compared.
					if (newPasswordInput.getText().toString().length() >= 6) {
						if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
							submitPasswordChange();
						} else {
							showMessageDialog(getString(R.string.password_confirm_wrong), false);
						}
					} else {
						showMessageDialog("密码由6-16个字符组成，区分大小写(不能包含空格)", false);
					}
				}
			}
		});

		// Main looper, so handleMessage can update views even though messages come from the
		// request thread.
		uiHandler = new PasswordHandler(Looper.getMainLooper());
	}

	private void submitPasswordChange() {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = getString(R.string.dataservice_post) + getString(R.string.inter_changepass);

						Map<String, String> param = new HashMap<String, String>();
						// Both passwords pass through Ap.sha1 before going into the form, so the
						// typed text itself is never put into param.
						param.put("oldPassword", Ap.sha1(oldPasswordInput.getText().toString()));
						param.put("newPassword", Ap.sha1(newPasswordInput.getText().toString()));

						String response = Ap.postRequest(url, param, false, true);
						Log.e("changePass", "str======" + response);

						// A null reply passes the first test and fails the second, so null and
						// empty replies both become code 9.
						if (!"".equals(response) && response != null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							uiHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							uiHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("changePass", "异常==" + e.getLocalizedMessage());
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

	private boolean validateInputs() {
		boolean validated = false;
		// Checks the fields top to bottom, stops at the first empty one and shakes only that
		// field.
		if (oldPasswordInput.length() == 0) {
			Ap.shake(oldPasswordInput);
		} else if (newPasswordInput.length() == 0) {
			Ap.shake(newPasswordInput);
		} else if (confirmPasswordInput.length() == 0) {
			Ap.shake(confirmPasswordInput);
		} else {
			validated = true;
		}
		return validated;
	}

	private void showSuccessDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be closed by back or an outside tap, so the confirm button is the only
		// exit, and it logs the user out.
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(getString(R.string.confirm_passchangesuccess));

		Button positiveBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button negativeBtn = (Button) window.findViewById(R.id.cancle_btn);
		negativeBtn.setVisibility(View.GONE);

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing preferences and finishing every stacked activity before starting
				// LoginActivity leaves the login screen as the only one open.
				UserPrefs.clear();
				ActivityStack.getInstance().finishAll();
				startActivity(new Intent(ChangePassword.this, LoginActivity.class));
				finish();
			}
		});

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void showMessageDialog(String message, final boolean hasNetworkProblem) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(message);

		Button positiveBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button negativeBtn = (Button) window.findViewById(R.id.cancle_btn);
		// The network variant has two buttons, the first opening settings through
		// Ap.openNetworkSettings; otherwise there is a single confirm button.
		if (hasNetworkProblem) {
			negativeBtn.setVisibility(View.VISIBLE);
			positiveBtn.setText("设置网络");
		} else {
			negativeBtn.setVisibility(View.GONE);
			positiveBtn.setText("确认");
		}

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetworkProblem) {
					dialog.dismiss();
					Ap.openNetworkSettings(ChangePassword.this);
				} else {
					dialog.dismiss();
				}
			}
		});

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	class PasswordHandler extends Handler {
		public PasswordHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					try {
						Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
						// A missing or non-Integer result throws into the catch and shows the
						// generic data error; nonzero results show the server's message.
						if (((Integer) map.get("result")) == 0) {
							showSuccessDialog();
						} else {
							if (map.get("message").toString() != null) {
								showMessageDialog(map.get("message").toString(), false);
							} else {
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

}
