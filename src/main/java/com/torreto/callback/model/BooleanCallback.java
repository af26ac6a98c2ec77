/*
 * Model callback whose value is the extracted data element read with Gson's getAsBoolean;
 * subclasses can override parseBoolean to read it another way.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

/**
 * 返回数据为boolean类型的回调
 */
public abstract class BooleanCallback<T extends ResponseModel> extends ModelValueCallback {

	public BooleanCallback() {
	}

	public BooleanCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected Object parseValue(JsonElement data) {
		return parseBoolean(data);
	}

	protected Boolean parseBoolean(JsonElement data) {
		return data.getAsBoolean();
	}

}
