/*
 * Runs one BaseCall through the OkHttpClient held by HttpClient. execute builds the Request and an
 * OkHttp Call, using a derived client when any timeout was set. enqueue runs execute, reports the
 * request to the callback and passes this object to HttpClient.dispatch, while executeSync runs
 * the call on the calling thread. The request and call from the latest execute are kept for
 * getRequest, getCall and cancel.
 */
package com.torreto.call;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.torreto.net.http.HttpClient;
import com.torreto.callback.ResultCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpCall {

	private BaseCall requestCall;

	private Call call;
	private Request request;

	private long writeTimeout;
	private long readTimeout;
	private long connectTimeout;

	private OkHttpClient client;

	public HttpCall(BaseCall requestCall) {
		this.requestCall = requestCall;
	}

	public HttpCall setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public HttpCall setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public HttpCall setWriteTimeout(long writeTimeout) {
		this.writeTimeout = writeTimeout;
		return this;
	}

	public Call execute(ResultCallback callback) {
		request = createRequest(callback);

		// If at least one timeout is set, the unset ones default to 15000 ms; setting only
		// readTimeout to 5000 gives connect 15000, read 5000 and write 15000. With none set, the
		// shared client is used as is.
		if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
			connectTimeout = connectTimeout > 0 ? connectTimeout : 15 * 1000;
			readTimeout = readTimeout > 0 ? readTimeout : 15 * 1000;
			writeTimeout = writeTimeout > 0 ? writeTimeout : 15 * 1000;

			client = HttpClient.getInstance().getClient().newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).build();
			call = client.newCall(request);
		} else {
			call = HttpClient.getInstance().getClient().newCall(request);
		}
		return call;
	}

	private Request createRequest(ResultCallback callback) {
		return requestCall.generateRequest(callback);
	}
	
	public void enqueue(ResultCallback callback) {
		// When shouldRequest is false, nothing is built or dispatched and no other callback method
		// runs.
		if (callback.shouldRequest()) {
			execute(callback);

			if (callback != null) {
				callback.onRequest(request);
			}
			HttpClient.getInstance().dispatch(this, callback);
		}
	}

	public Call getCall() {
		return call;
	}

	public Request getRequest() {
		return request;
	}

	public BaseCall getRequestCall() {
		return requestCall;
	}

	/**
	 * Builds the request with a null callback, so wrapBody receives null.
	 */
	public Response executeSync() throws IOException {
		execute(null);
		return call.execute();
	}

	/**
	 * Does nothing until execute has created a call.
	 */
	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

}
