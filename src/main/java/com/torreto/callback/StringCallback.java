/*
 * Parses the response as its whole body text; string() consumes the body, so it can be read only
 * once.
 */
package com.torreto.callback;

import okhttp3.Response;

import java.io.IOException;

public abstract class StringCallback extends ResultCallback {

	@Override
	public Object parseResponse(Response response) throws Exception {
		return parseString(response);
	}

	public String parseString(Response response) throws IOException {
		return response.body().string();
	}
}
