package com.torreto.call;

import a.ab;
import a.ac;

import java.util.Map;

public class GetCall extends BaseCall {

	public GetCall(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
		super(url, tag, params, headers);
	}


	@Override
	protected ac createBody() {
		//get请求 body为null
		return null;
	}

	/**
	 * requestBody is ignored here; createBody returns null for this call type.
	 */
	@Override
	protected ab buildRequest(ab.a_2 requestBuilder, ac requestBody) {
		return requestBuilder.a().d();
	}

}
