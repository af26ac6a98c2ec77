/*
 * Common shape of a server reply: code, message and a success flag. parseJson parses the raw text
 * and returns the data part only when checkSuccess accepts the root.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 通用应答数据格式
 */
public abstract class ResponseModel {

	public abstract String getMessage();

	public abstract void setMessage(String message);

	public abstract int getCode();

	public abstract void setCode(int code);

	public abstract boolean isSuccessful();

	/**
	 * 获取数据
	 */
	public JsonElement parseJson(String json) {
		JsonParser parser = new JsonParser();
		JsonElement root = parser.parse(json);

		// A root that fails checkSuccess yields null, so no data element is handed on.
		if (!checkSuccess(root)) {
			return null;
		}
		return extractData(root);
	}

	public abstract boolean checkSuccess(JsonElement root);

	public abstract JsonElement extractData(JsonElement root);

}
