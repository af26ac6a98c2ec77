package com.torreto.callback.model;

import com.b.a.l;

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
	protected Object parseValue(l data) {
		return parseBoolean(data);
	}

	/**
	 * Override to read the data element another way; the result reaches onValueReady as the value.
	 */
	protected Boolean parseBoolean(l data) {
		return data.n();
	}

}
