package com.torreto.call;

import a.ab;
import a.ac;
import a.r;
import a.w;

import android.text.TextUtils;

import java.util.Map;

public class PostCall extends BaseCall {

	public static w FORM_MEDIA_TYPE = w.a("application/x-www-form-urlencoded;charset=utf-8");

	public static w JSON_MEDIA_TYPE = w.a("application/json;charset=utf-8");

	private String content;
	private w mediaType;

	public PostCall(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content,
			w mediaType) {
		super(url, tag, params, headers);
		this.content = content;
		this.mediaType = mediaType;
		// Null content becomes "" and a null media type becomes the form type, so createBody never
		// sees either as null.
		if (this.content == null) {
			this.content = "";
		}
		if (this.mediaType == null) {
			this.mediaType = FORM_MEDIA_TYPE;
		}
	}

	@Override
	protected ac createBody() {
		ac body;
		//如果不希望传content,则使用form格式的参数。
		if (params != null && params.size() > 0 && TextUtils.isEmpty(content)) {
			r.a_2 formBuilder = new r.a_2();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formBuilder.a(entry.getKey(), entry.getValue());
			}
			body = formBuilder.a();
		} else {
			body = ac.a(mediaType, content);
		}

		return body;
	}

	@Override
	protected ab buildRequest(ab.a_2 requestBuilder, ac requestBody) {
		return requestBuilder.a(requestBody).d();
	}
}
