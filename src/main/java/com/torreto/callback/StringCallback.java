package com.torreto.callback;

import a.ad;

import java.io.IOException;

/**
 * The parse result is the whole body text.
 */
public abstract class StringCallback extends ResultCallback {

	@Override
	public Object parseResponse(ad response) throws Exception {
		return parseString(response);
	}

	public String parseString(ad response) throws IOException {
		return response.h().g();
	}
}
