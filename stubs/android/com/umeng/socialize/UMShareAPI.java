/*
 * Stand-in for the Umeng share SDK's entry point, which no package registry serves. isInstall asks
 * the package manager whether the platform's app is installed; no share ever waits on another app,
 * so onActivityResult has nothing to deliver.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/**
	 * QQ and QZone need the QQ app, WeChat and its moments the WeChat app.
	 */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		// Every platform but QQ and QZone is checked against WeChat; the Umeng SDK checks each
		// platform's own app.
		String pkg = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq"
				: "com.tencent.mm";
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
