/*
 * Reads the whole response body as a string, keeps it for getResponseBody, and turns it into T
 * with Gson. T is resolved from the subclass's generic superclass. Gson parse failures go to
 * onJsonError and then onFinish through handleException.
 */
package com.torreto.callback;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torreto.net.http.HttpClient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> extends ResultCallback<T> {

	private String responseBody;

	@Override
	public final T parseResponse(Response response) throws Exception {
		// string() consumes the body, so the text is stored here for later reads through
		// getResponseBody.
		responseBody = response.body().string();
		return parseJson(responseBody);
	}

	protected T parseJson(final String json) throws Exception {
		Gson gson = new Gson();
		return gson.fromJson(json, getType());
	}

	@Override
	public boolean handleException(final Exception exception) {
		boolean handled = false;
		// Only JsonParseException is handled: onJsonError and then onFinish run on the HttpClient handler. For
		// anything else this returns false.
		if (exception instanceof JsonParseException) {
			HttpClient.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					onJsonError((JsonParseException) exception);
					onFinish();
				}
			});

			handled = true;
		}
		return handled;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public abstract void onJsonError(JsonParseException e);

	protected Type getType() {
		return resolveType(0);
	}

	/**
	 * Returns the type argument at index of the direct generic superclass; for a subclass declared
	 * as ObjectCallback<Resp, Item>, index 1 gives Item. A superclass with no type arguments falls
	 * back to a TypeToken of T.
	 */
	protected Type resolveType(int index) {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof Class) {
			return new com.google.gson.reflect.TypeToken<T>() {
			}.getType();
		}
		return com.google.gson.internal.$Gson$Types.canonicalize(((ParameterizedType) type).getActualTypeArguments()[index]);
	}

}
