/*
 * Builds a POST request whose body is either a form made from params or the raw content string
 * sent with a media type.
 */
package com.torreto.call;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;

import android.text.TextUtils;

import java.util.Map;

public class PostCall extends BaseCall {

	/**
	 * Default media type when none is given; it also applies to raw content, so non-empty content
	 * with no type is sent as form-encoded text.
	 */
	public static MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

	public static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

	private String content;
	private MediaType mediaType;

	public PostCall(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content,
			MediaType mediaType) {
		super(url, tag, params, headers);
		this.content = content;
		this.mediaType = mediaType;
		// Null content becomes empty and a null type becomes FORM_MEDIA_TYPE, so createBody always
		// has both.
		if (this.content == null) {
			this.content = "";
		}
		if (this.mediaType == null) {
			this.mediaType = FORM_MEDIA_TYPE;
		}
	}

	@Override
	protected RequestBody createBody() {
		// Params are used only when content is empty: params {a=1} with content "" give the form
		// body a=1. Any non-empty content is sent as is and the params are ignored. With no
		// params, an empty body of mediaType is sent.
		RequestBody body;
		//如果不希望传content,则使用form格式的参数。
		if (params != null && params.size() > 0 && TextUtils.isEmpty(content)) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formBuilder.add(entry.getKey(), entry.getValue());
			}
			body = formBuilder.build();
		} else {
			body = RequestBody.create(mediaType, content);
		}

		return body;
	}

	@Override
	protected Request buildRequest(Request.Builder requestBuilder, RequestBody requestBody) {
		return requestBuilder.post(requestBody).build();
	}
}
