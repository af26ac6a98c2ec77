package com.torreto.callback.model;

import com.b.a.l;
import com.b.a.q;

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
	public l parseJson(String json) {
		q parser = new q();
		l root = parser.a(json);

		// Returns null when checkSuccess rejects the root; otherwise returns what extractData
		// picks from the root.
		if (!checkSuccess(root)) {
			return null;
		}
		return extractData(root);
	}

	public abstract boolean checkSuccess(l root);

	public abstract l extractData(l root);

}
