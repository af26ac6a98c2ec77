package com.torreto.callback.model;

/**
 * 请求监听
 * 
 */
public abstract class ModelListener {

	/**
	 * 改监听器是否可用，不可用时，请求不会执行。
	 * 
	 * @return 是否可用
	 */
	protected boolean isEnabled() {
		// A false result stops ModelCallback.shouldRequest, so the request is never executed.
		return true;
	}

	/**
	 * 构建异常类型，根据具体的业务逻辑构建具体的异常类型，用于异常分发类
	 */
	protected Exception mapError(int type, Exception e) {
		return e;
	}

	/**
	 * 请求开始
	 */
	protected abstract void onStart();

	/**
	 * 返回数据为空或状态码失败时回调
	 */
	protected abstract void onUnsuccessful(ResponseModel response);

	/**
	 * 请求失败
	 * 
	 * @param e 异常
	 */
	protected abstract void onError(Exception e);

	/**
	 * 返回数据状态码成功时回调
	 */
	protected abstract void onComplete(ResponseModel response);
}
