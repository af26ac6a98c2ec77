/*
 * Reuses LoginResponse's envelope; extraction throws if value is missing or is not a JSON object.
 */
package com.torreto.lianxue.model.response;

import com.google.gson.JsonElement;

/**
 * 新闻列表应答：与登录应答同一信封，数据部分为 value.news
 */
public class NewsListResponse extends LoginResponse {

	@Override
	public JsonElement extractData(JsonElement root) {
		return super.extractData(root).getAsJsonObject().get("news");
	}

}
