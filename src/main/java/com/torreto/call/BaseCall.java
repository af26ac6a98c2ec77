/*
 * Holds the url, tag, params and headers of one request and turns them into an OkHttp Request in a
 * fixed order. generateRequest builds the body with the subclass's createBody and lets wrapBody
 * replace it. It then sets url, tag and headers on the shared builder and hands builder and body
 * to the subclass's buildRequest. buildCall wraps this object in an HttpCall, which calls
 * generateRequest when it runs.
 */
package com.torreto.call;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Headers;

import android.text.TextUtils;

import com.torreto.callback.ResultCallback;

import java.util.Map;

public abstract class BaseCall {
	
	/**
	 * One builder serves every generateRequest on this object, so headers set by an earlier run
	 * stay unless applyHeaders replaces them.
	 */
	protected Request.Builder requestBuilder = new Request.Builder();
	protected Map<String, String> headers;
	protected String url;
	protected Object tag;
	protected Map<String, String> params;

	protected BaseCall(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
		this.url = url;
		this.tag = tag;
		this.params = params;
		this.headers = headers;
	}

	/**
	 * Hook for subclasses to replace the body using the callback; the base returns it unchanged.
	 */
	protected RequestBody wrapBody(RequestBody requestBody, ResultCallback callback) {
		return requestBody;
	}

	public HttpCall buildCall() {
		return new HttpCall(this);
	}
	
	public Request generateRequest(ResultCallback callback) {
		RequestBody requestBody = wrapBody(createBody(), callback);
		applyUrlAndTag();
		return buildRequest(requestBuilder, requestBody);
	}

	private void applyUrlAndTag() {
		requestBuilder.url(url).tag(tag);
		applyHeaders();
	}

	protected void applyHeaders() {
		Headers.Builder hbuilder = new Headers.Builder();
		// A null or empty map leaves the builder's headers as they are.
		if(headers == null || headers.isEmpty())return;
		for (String key : headers.keySet()) {
			// Entries with an empty key or value are skipped, and one the Headers builder rejects
			// is dropped by the empty catch while the rest are kept.
			if(TextUtils.isEmpty(key) || TextUtils.isEmpty(headers.get(key)))continue;
			try {
				hbuilder.add(key,headers.get(key));
			} catch (Exception e) {
				
			}
		}
		this.requestBuilder.headers(hbuilder.build());
	}

	protected abstract RequestBody createBody();

	protected abstract Request buildRequest(Request.Builder requestBuilder, RequestBody requestBody);
	
	
}
