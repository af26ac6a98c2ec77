/*
 * Builds a GET request: no body is created and buildRequest ignores the body argument, so the url
 * must already carry any query parameters.
 */
package com.torreto.call;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetCall extends BaseCall {

	public GetCall(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
		super(url, tag, params, headers);
	}


	@Override
	protected RequestBody createBody() {
		//get请求 body为null
		return null;
	}

	@Override
	protected Request buildRequest(Request.Builder requestBuilder, RequestBody requestBody) {
		return requestBuilder.get().build();
	}

}
