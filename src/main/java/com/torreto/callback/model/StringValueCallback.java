/*
 * Model callback whose value is the extracted data element read with Gson's getAsString;
 * subclasses can override parseString to read it another way.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

/**
 * 返回数据为String类型的回调
 */
public abstract class StringValueCallback<T extends ResponseModel> extends ModelValueCallback {

	public StringValueCallback() {
	}

	public StringValueCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected Object parseValue(JsonElement data) {
		return parseString(data);
	}

	protected String parseString(JsonElement data) {
		return data.getAsString();
	}

}
