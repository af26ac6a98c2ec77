/*
 * Model callback whose value is the extracted data element read with Gson's getAsDouble;
 * subclasses can override parseDouble to read it another way.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

public abstract class DoubleCallback<T extends ResponseModel> extends ModelValueCallback {

	public DoubleCallback() {
	}

	public DoubleCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected Object parseValue(JsonElement data) {
		return parseDouble(data);
	}

	protected Double parseDouble(JsonElement data) {
		return data.getAsDouble();
	}

}
