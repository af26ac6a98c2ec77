package com.torreto.callback;

import a.ad;

import com.b.a.f;
import com.b.a.p;
import com.torreto.net.http.HttpClient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> extends ResultCallback<T> {

	private String responseBody;

	@Override
	public final T parseResponse(ad response) throws Exception {
		// The raw body is kept, so getResponseBody still returns it when parsing fails.
		responseBody = response.h().g();
		return parseJson(responseBody);
	}

	protected T parseJson(final String json) throws Exception {
		f gson = new f();
		return gson.a(json, getType());
	}

	@Override
	public boolean handleException(final Exception exception) {
		boolean handled = false;
		// Only p is handled: onJsonError and then onFinish run on the HttpClient handler. For
		// anything else this returns false.
		if (exception instanceof p) {
			HttpClient.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					onJsonError((p) exception);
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

	public abstract void onJsonError(p e);

	protected Type getType() {
		return resolveType(0);
	}

	/**
	 * index selects a type argument of the direct generic superclass. A raw superclass uses the
	 * anonymous-subclass path.
	 */
	protected Type resolveType(int index) {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof Class) {
			return new com.b.a.c.a_2<T>() {
			}.b();
		}
		return com.b.a.b.b_2.d(((ParameterizedType) type).getActualTypeArguments()[index]);
	}

}
