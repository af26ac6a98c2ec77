package com.torreto.callback.model;

import okhttp3.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.torreto.net.http.HttpClient;
import com.torreto.callback.JsonCallback;

/**
 * Parses the body into T and sends each outcome to the optional ModelListener as well as the
 * subclass hooks.
 */
public abstract class ModelCallback<T extends ResponseModel> extends JsonCallback {

	/**
	 * 定义解析错误时异常类型
	 */
	public static final int TYPE_PARSE_ERROR = 0;

	public static final int TYPE_NETWORK_ERROR = 1;

	/**
	 * 监听器
	 */
	private ModelListener listener;

	/**
	 * 返回数据
	 */
	private T response;

	public ModelCallback() {

	}

	public ModelCallback(ModelListener listener) {
		this.listener = listener;
	}

	public void setListener(ModelListener listener) {
		this.listener = listener;
	}

	public ModelListener getListener() {
		return listener;
	}

	/**
	 * 解析json
	 */
	@Override
	protected Object parseJson(String json) throws Exception {
		return parseModel(json);
	}

	@Override
	public void onSuccess(Object response) {
		// Within this class, onUnsuccessful(T) is called only from the StatusException path
		// in handleException.
		deliverModel((T) response);
	}

	/**
	 * 解析实体类
	 */
	protected final T parseModel(String json) throws Exception {
		// Cleared first, so a failed parse leaves no model from an earlier request for onFinish to
		// report.
		response = null;
		com.google.gson.Gson gson = new com.google.gson.Gson();
		T object = gson.fromJson(json, getType());

		// Stored before the status check, so after a StatusException the model is still available
		// to onUnsuccessful and onFinish.
		response = object;
		if (!object.isSuccessful()) {
			throw new StatusException();
		}
		// The json is parsed a second time for the data part. onDataParsed runs only when
		// checkSuccess accepts the root.
		JsonElement root = object.parseJson(json);
		if (root != null) {
			onDataParsed(root);
		}
		return object;
	}

	@Override
	public final boolean shouldRequest() {
		// When a listener is set, it alone decides whether the request runs.
		if (listener != null) {
			return listener.isEnabled();
		}
		return super.shouldRequest();
	}

	@Override
	public final void onRequest(Request request) {
		if (listener != null) {
			listener.onStart();
		}
		onStart();
	}

	protected void onStart() {
	}

	@Override
	public final void onFinish() {
		if (listener != null) {
			// A successful model goes to listener.onComplete. Anything else, including a null
			// model, goes to listener.onUnsuccessful.
			if (response != null && response.isSuccessful()) {
				listener.onComplete(response);
			} else {
				listener.onUnsuccessful(response);
			}
		}
		onComplete();
	}

	@Override
	public final void onException(Exception e) {
		if (listener != null) {
			listener.onError(e);
		}
		onComplete();
	}

	protected void onComplete() {

	}

	/**
	 * 代码走到这里说明返回数据的Code是成功的。
	 */
	protected void onDataParsed(JsonElement root) {

	}

	@Override
	public final void onJsonError(JsonParseException error) {
		handleError(TYPE_PARSE_ERROR, error);
	}

	@Override
	public final void onError(Request request, Exception e) {
		handleError(TYPE_NETWORK_ERROR, e);
	}

	/**
	 * 处理异常
	 */
	private void handleError(int type, Exception e) {
		if (listener != null) {
			// Receives the failure type and may return a different exception to pass to onFailure.
			onFailure(type, listener.mapError(type, e));
		} else {
			onFailure(type, e);
		}
	}

	public final void deliverModel(T response) {
		onModelReady(response);
	}

	public final T getResponse() {
		return response;
	}

	@Override
	public final boolean handleException(final Exception e) {
		// JsonCallback's handling of JsonParseException comes first. A StatusException is then treated as a
		// delivered response, with onUnsuccessful and onFinish posted for the stored model.
		boolean handled = super.handleException(e);
		if (handled) {
			return true;
		} else if (e instanceof StatusException) {
			HttpClient.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					onUnsuccessful(response);
					onFinish();
				}
			});
			return true;
		}
		return false;
	}

	public abstract void onFailure(int type, Exception e);

	/**
	 * 请求成功回调
	 */
	public abstract void onUnsuccessful(T response);

	/**
	 * 解析数据正确回调, response不一定非空,自行扩展
	 */
	public abstract void onModelReady(T response);

}
