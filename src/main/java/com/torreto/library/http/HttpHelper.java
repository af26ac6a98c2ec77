/*
 * ParamsBuilder collects form fields in insertion order and hands its map to request. request
 * fills a PostRequestBuilder with the url, params and headers and enqueues the built call.
 */
package com.torreto.library.http;

import com.torreto.callback.ResultCallback;
import com.torreto.request.PostRequestBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POSTs through the call library, and an ordered builder for their params and headers.
 */
public class HttpHelper {

	public static ParamsBuilder params() {
		return new ParamsBuilder();
	}

	public static void request(String url, Map<String, String> params, Map<String, String> headers,
			ResultCallback callback) {
		PostRequestBuilder builder = new PostRequestBuilder();
		builder.setUrl(url);
		builder.setParams(params);
		builder.setHeaders(headers);
		// A null callback becomes ResultCallback.EMPTY, so the call library always gets a callback
		// object.
		builder.build().enqueue(callback == null ? ResultCallback.EMPTY : callback);
	}

	public static class ParamsBuilder {

		/**
		 * LinkedHashMap keeps the order of put; putting a key again replaces its value but keeps
		 * its first position.
		 */
		private final Map<String, String> map = new LinkedHashMap<>();

		public ParamsBuilder put(String key, String value) {
			map.put(key, value);
			return this;
		}

		public ParamsBuilder put(String key, int value) {
			return put(key, String.valueOf(value));
		}

		public Map<String, String> build() {
			// Returns the builder's own map, so puts after build still change it.
			return map;
		}
	}
}
