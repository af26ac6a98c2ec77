package com.torreto.request;

import android.net.Uri;

import com.torreto.call.GetCall;
import com.torreto.call.HttpCall;

import java.util.Map;

/**
 * get请求构造器
 * 
 */
public class GetRequestBuilder extends BaseRequestBuilder {

	@Override
	public HttpCall build() {
		
		// The url field is left as set, so a second build gives the same url. An empty map only adds
		// a "?", and appendParams removes it again.
		String fullUrl = url;
		if (this.params != null) {
			fullUrl = appendParams(url, params);
		}
		return new GetCall(fullUrl, tag, params, headers).buildCall();
	}
	
	/**
	 * Example: url "a" with {x=1, y=2} gives "a?x=1&y=2", because the last "&" is deleted.
	 */
	private String appendParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(url + "?");
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				sb.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
			}
		}
		//去掉最后一个字符（&或?）
		sb = sb.deleteCharAt(sb.length() - 1);
		
		return sb.toString();
	}

}
