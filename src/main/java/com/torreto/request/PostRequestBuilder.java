package com.torreto.request;

import a.w;

import com.torreto.call.HttpCall;
import com.torreto.call.PostCall;

/**
 * The setters return this for chaining. PostCall replaces null content and a null media type with
 * defaults.
 */
public class PostRequestBuilder extends BaseRequestBuilder {

	private String content;
	private w mediaType;

	public PostRequestBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	public PostRequestBuilder setMediaType(w mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	@Override
	public HttpCall build() {
		return new PostCall(url, tag, params, headers, content, mediaType).buildCall();
	}

}
