package com.torreto.call;

import a.ab;
import a.ac;
import a.t;

import android.text.TextUtils;

import com.torreto.callback.ResultCallback;

import java.util.Map;

public abstract class BaseCall {
	
	/**
	 * One builder per call, shared by every generateRequest on this instance.
	 */
	protected ab.a_2 requestBuilder = new ab.a_2();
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
	 * Hook for subclasses to wrap the body using the callback; by default the body is returned
	 * unchanged.
	 */
	protected ac wrapBody(ac requestBody, ResultCallback callback) {
		return requestBody;
	}

	public HttpCall buildCall() {
		return new HttpCall(this);
	}
	
	/**
	 * The body is created and wrapped first. Url, tag and headers then go on the shared builder
	 * before the subclass finishes the request.
	 */
	public ab generateRequest(ResultCallback callback) {
		ac requestBody = wrapBody(createBody(), callback);
		applyUrlAndTag();
		return buildRequest(requestBuilder, requestBody);
	}

	private void applyUrlAndTag() {
		requestBuilder.a(url).a(tag);
		applyHeaders();
	}

	protected void applyHeaders() {
		t.a_2 hbuilder = new t.a_2();
		// Entries with an empty key or an empty value are skipped. An exception while adding a
		// header drops only that header.
		if(headers == null || headers.isEmpty())return;
		for (String key : headers.keySet()) {
			if(TextUtils.isEmpty(key) || TextUtils.isEmpty(headers.get(key)))continue;
			try {
				hbuilder.a(key,headers.get(key));
			} catch (Exception e) {
				
			}
		}
		this.requestBuilder.a(hbuilder.a());
	}

	protected abstract ac createBody();

	protected abstract ab buildRequest(ab.a_2 requestBuilder, ac requestBody);
	
	
}
