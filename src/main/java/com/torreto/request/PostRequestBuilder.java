/*
 * Builder for POST calls that also carries a raw content string and a media type; build passes
 * every field to PostCall, which fills a null content or type with defaults.
 */
package com.torreto.request;

import okhttp3.MediaType;

import com.torreto.call.HttpCall;
import com.torreto.call.PostCall;

public class PostRequestBuilder extends BaseRequestBuilder {

	private String content;
	private MediaType mediaType;

	public PostRequestBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	public PostRequestBuilder setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	@Override
	public HttpCall build() {
		return new PostCall(url, tag, params, headers, content, mediaType).buildCall();
	}

}
