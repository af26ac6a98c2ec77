/*
 * Converts the data element with Gson into V, the second type argument of the subclass's direct
 * superclass declaration.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

public abstract class ObjectCallback<T extends ResponseModel, V> extends ModelValueCallback<T, V> {

	public ObjectCallback() {

	}

	public ObjectCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected V parseValue(JsonElement data) {
		return new com.google.gson.Gson().fromJson(data, resolveType(1));
	}
}
