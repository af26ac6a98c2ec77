/*
 * Model callback whose value is the extracted data element read with Gson's getAsInt; subclasses
 * can override parseInteger to read it another way.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

/**
 * 返回数据为int类型的回调
 */
public abstract class IntegerCallback<T extends ResponseModel> extends ModelValueCallback {

	public IntegerCallback() {
	}

	public IntegerCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected Object parseValue(JsonElement data) {
		return parseInteger(data);
	}

	protected Integer parseInteger(JsonElement data) {
		return data.getAsInt();
	}

}
