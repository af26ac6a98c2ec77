/*
 * Base for every response handler. It decides whether a request runs, is told when the request
 * starts, parses the Response into T, and receives success, error, exception and finish callbacks.
 * handleException lets a subclass claim an exception by returning true. EMPTY is a no-op instance
 * whose parse returns null.
 */
package com.torreto.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 结果回调
 */
public abstract class ResultCallback<T> {
	public static ResultCallback EMPTY = new ResultCallback() {
		@Override
		public void onError(Request request, Exception e) {
		}

		@Override
		public void onSuccess(Object response) {
		}

		@Override
		public Object parseResponse(Response response) throws Exception {
			return null;
		}
	};

	
	/**
	 * 是否执行请求，默认为true
	 */
	public boolean shouldRequest() {
		return true;
	}

	
	public void onRequest(Request request) {
	}
	
	/**
	 * 请求成功回调
	 */
	public abstract void onSuccess(T result);

	
	/**
	 * 请求结束回调
	 */
	public void onFinish() {

	}
	
	/**
	 * 网络访问异常回调
	 */
	public abstract void onError(Request request, Exception e);

	
	/**
	 * 异常回调
	 */
	public void onException(Exception e) {
	}

	
	
	/**
	 * 解析返回数据
	 */
	public abstract T parseResponse(Response response) throws Exception;



	/**
	 * 自行处理异常，返回true表示已处理
	 */
	public boolean handleException(Exception e) {
		return false;
	}

}
