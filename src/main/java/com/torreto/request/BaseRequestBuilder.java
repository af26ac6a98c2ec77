/*
 * Collects url, tag, params and headers for a request; each subclass's build turns them into a
 * call wrapped in an HttpCall.
 */
package com.torreto.request;

import com.torreto.call.HttpCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequestBuilder {

	protected String url;
	protected Object tag;
	protected Map<String, String> params;
	protected Map<String, String> headers;

	
	public abstract HttpCall build();

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Creates an insertion-ordered map on first use, so params keep the order they were added, and
	 * a repeated key replaces its value. After setParams, this writes into the map that was passed
	 * in.
	 */
	public void addParam(String key, String value) {
		if (this.params == null) {
			params = new LinkedHashMap<>();
		}
		params.put(key, value);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void addHeader(String key, String val) {
		if (this.headers == null) {
			headers = new LinkedHashMap<>();
		}
		headers.put(key, val);
	}

}
