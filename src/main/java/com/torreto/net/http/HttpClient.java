/*
 * getInstance lazily creates one instance whose OkHttpClient and main-thread Handler are shared by
 * every caller. dispatch enqueues the call's OkHttp Call. parseResponse and handleException run on
 * OkHttp's callback thread; every other callback method is posted to that Handler.
 */
package com.torreto.net.http;

import android.os.Handler;
import android.os.Looper;

import com.torreto.call.HttpCall;
import com.torreto.callback.ResultCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The shared OkHttp client. dispatch runs a call made by HttpCall.execute and reports through the
 * callback on the main thread: the parsed result to onSuccess, then onFinish; a network failure to
 * onError, then onFinish; an exception from parsing to handleException first, else to onException.
 */
public class HttpClient {

	private static HttpClient instance;

	private final OkHttpClient client;
	private final Handler handler;

	private HttpClient() {
		// Connect, read and write each give up after 15 seconds, and a timeout reaches onError as
		// an IOException.
		client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * synchronized keeps two threads from each building an instance on first use.
	 */
	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public OkHttpClient getClient() {
		return client;
	}

	public Handler getHandler() {
		return handler;
	}

	public void dispatch(final HttpCall httpCall, ResultCallback callback) {
		final ResultCallback cb = callback == null ? ResultCallback.EMPTY : callback;
		httpCall.getCall().enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.onError(httpCall.getRequest(), e);
						cb.onFinish();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Parsing runs before the response is closed, so only the parsed result
					// crosses to the main thread.
					final Object result = cb.parseResponse(response);
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(result);
							cb.onFinish();
						}
					});
				} catch (final Exception e) {
					// Returning true from handleException means it dealt with the exception, and
					// nothing further is posted.
					if (!cb.handleException(e)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								cb.onException(e);
							}
						});
					}
				} finally {
					// Closing in finally frees the response whether parsing succeeded or threw;
					// the posted runnables hold only the result or the exception.
					response.close();
				}
			}
		});
	}
}
