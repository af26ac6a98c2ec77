package com.torreto.request;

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
		
		// Rewrites the url field itself. An empty map only adds a "?", and appendParams removes it
		// again.
		if (this.params != null) {
			url = appendParams(url, params);
		}
		return new GetCall(url, tag, params, headers).buildCall();
	}
	
	/**
	 * Example: url "a" with {x=1, y=2} gives "a?x=1&y=2", because the last "&" is deleted.
	 */
	private String appendParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(url + "?");
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
		}
		//去掉最后一个字符（&或?）
		sb = sb.deleteCharAt(sb.length() - 1);
		
		return sb.toString();
	}

}
