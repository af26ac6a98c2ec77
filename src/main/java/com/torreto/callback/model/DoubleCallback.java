package com.torreto.callback.model;

import com.b.a.l;

/**
 * A value callback whose extracted data reaches onValueReady as a Double.
 */
public abstract class DoubleCallback<T extends ResponseModel> extends ModelValueCallback {

	public DoubleCallback() {
	}

	public DoubleCallback(ModelListener listener) {
		super(listener);
	}

	@Override
	protected Object parseValue(l data) {
		return parseDouble(data);
	}

	protected Double parseDouble(l data) {
		return data.e();
	}

}
