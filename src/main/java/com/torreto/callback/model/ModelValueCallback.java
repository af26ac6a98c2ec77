/*
 * Adds a typed value to a model callback. When parsing reaches onDataParsed, the extracted data
 * element is converted by parseValue and stored. onModelReady then passes the model and that value
 * to onValueReady.
 */
package com.torreto.callback.model;

import com.google.gson.JsonElement;

public abstract class ModelValueCallback<T extends ResponseModel, V> extends ModelCallback<T> {

	public static final int TYPE_VALUE = 1;

	/**
	 * Not set when the extracted data is null, since onDataParsed is then skipped, and not reset
	 * between requests.
	 */
	private V value;

	public ModelValueCallback() {

	}

	public ModelValueCallback(ModelListener listener) {
		super(listener);
	}

	protected abstract V parseValue(JsonElement data);

	@Override
	protected final void onDataParsed(JsonElement data) {
		value = parseValue(data);
	}

	@Override
	public final void onModelReady(T response) {
		onValueReady(response, value);
	}

	/**
	 * 请求成功
	 * 
	 * @param response
	 *            返回值实体
	 * @param data
	 *            数据部分，肯能是null
	 */
	public abstract void onValueReady(T response, V data);

	public final V getValue() {
		return value;
	}
}
