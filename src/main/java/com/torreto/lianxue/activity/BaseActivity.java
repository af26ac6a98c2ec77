/*
 * Keeps ActivityStack in step with screen lifetime: a screen is pushed only after the framework
 * has created it and is removed before the framework tears it down.
 */
package com.torreto.lianxue.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torreto.lianxue.application.ActivityStack;

/**
 * Superclass of the app's screens: each one is on ActivityStack while it lives, so
 * ActivityStack.finishAll() closes every open screen.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}
}
