/*
 * Shows a server page in a WebView, at a URL made from a string resource with the current user id
 * appended, and shows a waiting dialog until the first page finishes. The private WebViewClient
 * keeps every navigation inside the WebView and dismisses the dialog whenever a page finishes. It
 * also shows the title-bar back button only while the WebView has history to return to. Both that
 * button and the hardware back key step back through WebView history.
 */
package com.torreto.lianxue.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;

public class IntellAnaly extends BaseActivity {
	WebView webView;
	WaitingDialog loadingDialog;
	ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intellanaly);
		loadingDialog = new WaitingDialog(this);
		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		// Reads the webView field only when clicked, which is after onCreate has assigned it
		// below.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.setWebViewClient(new AnalyWebViewClient());
		loadingDialog.show();
		// The user id is concatenated straight onto the resource URL, with no separator added
		// here.
		webView.loadUrl(getString(R.string.personalanalysis_url) + UserPrefs.getUserId());
	}
	
	private class AnalyWebViewClient extends WebViewClient {
		public AnalyWebViewClient() {
			super();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
			// Re-checked after each page, so the back button appears once a second page has
			// loaded.
			if (webView.canGoBack()) {
				backButton.setVisibility(View.VISIBLE);
			}else {
				backButton.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling on any SSL error stops that page from loading.
			handler.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// When the back key arrives with no WebView history, ret stays false and super is not
		// called.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (webView.canGoBack()) {
				webView.goBack();
				ret = true;
			}
		}else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
}
