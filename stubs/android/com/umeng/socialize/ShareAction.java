/*
 * Stand-in for the Umeng share SDK's share request, which no package registry serves. It collects
 * what the app sets; share() sends nothing anywhere and reports success for the chosen platform to
 * the callback on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text;
	private String title;
	/**
	 * This is kept but never logged or sent, unlike the Umeng SDK, which shares the image;
	 * activity is likewise never read.
	 */
	private UMImage media;
	private String targetUrl;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public void share() {
		Log.i("ShareAction", platform + ": " + title + " / " + text + " / " + targetUrl);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(platform);
				}
			}
		});
	}
}
