package com.torreto.lianxue.model.response;

import com.google.gson.JsonElement;
import com.torreto.callback.model.ResponseModel;

/**
 * 新闻列表应答，数据部分为 value.news
 */
public class NewsListResponse extends ResponseModel {

	private int result;
	private String message;

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getCode() {
		return result;
	}

	@Override
	public void setCode(int code) {
		this.result = code;
	}

	@Override
	public boolean isSuccessful() {
		return result == 0;
	}

	@Override
	public boolean checkSuccess(JsonElement root) {
		return root.isJsonObject() && root.getAsJsonObject().has("result")
				&& root.getAsJsonObject().get("result").getAsInt() == 0;
	}

	@Override
	public JsonElement extractData(JsonElement root) {
		return root.getAsJsonObject().getAsJsonObject("value").get("news");
	}

}
