/*
 * Shows an about screen with the version name from Ap and a row that asks before dialing the
 * service number. onCreate wires the title-bar button to finish and the call row to
 * showCallDialog. In that dialog, confirm dismisses it and passes the service_phone string to
 * Ap.callPhone, while cancel only dismisses it.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity {

	ImageButton backButton;
	TextView versionView;
	LinearLayout callLayout;
	/**
	 * Replaced on every showCallDialog call; the button listeners read this field when tapped, so
	 * they dismiss whichever dialog it holds at that moment.
	 */
	AlertDialog callDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutactivity);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		versionView = (TextView) findViewById(R.id.version_tv);
		versionView.setText("VER  " + Ap.getVersionName());

		callLayout = (LinearLayout) findViewById(R.id.call_ll);
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});

	}

	/**
	 * 拨打客服电话确认对话框
	 */
	private void showCallDialog() {
		callDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so the custom messagedialog layout
		// replaces the default alert layout instead of being overwritten when the dialog first
		// builds its views.
		callDialog.show();
		Window window = callDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		((TextView) window.findViewById(R.id.content_tv))
				.setText(getString(R.string.confirm_callphone));
		Button confirm = (Button) window.findViewById(R.id.confirm_btn);
		Button cancel = (Button) window.findViewById(R.id.cancle_btn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
				Ap.callPhone(AboutActivity.this,
						getString(R.string.service_phone));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});

	}

}
