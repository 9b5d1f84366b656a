/*
 * Turns HTTP responses into IResponseListener calls. parseResponse only logs and returns null, so
 * the typed response the library hands to onSuccess and onFailure is null, and fastjson decoding
 * happens in those methods instead. The body is first read as a BaseBean envelope, and on success
 * its data field is parsed again into the class given at construction. Every callback carries
 * mWhat, which is 0 unless the three-argument constructor set it; with no listener, each callback
 * does nothing beyond logging.
 */
package com.elsatro.service.entengine;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.base.AppException;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.interfaces.IResponseListener;
import com.elsatro.service.utils.LogUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * @描述 该类继承于BaseJsonHttpResponseHandler，用于解析http的返回结果
 */
public class JSONHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

	private IResponseListener mResponseListener;
	/**
	 * Target type for the envelope's data field; when it is null, onSuccess passes the raw body
	 * along without parsing it.
	 */
	private Class<? extends T> mClazz;

	private int mWhat = 0;
	/**
	 * 不需要任务序列号的形式
	 * @param clazz
	 */
	public JSONHttpResponseHandler(Class<? extends T> clazz) {
		mClazz = clazz;
	}

	/**
	 *  非特定的任务的形式
	 * @param listener 你的监听
	 * @param clazz 返回对象
	 */
	public JSONHttpResponseHandler(IResponseListener listener, Class<? extends T> clazz) {
		this(clazz);
		mResponseListener = listener;
	}

	/**
	 *  指定任务序列号的形式
	 * @param listener 你的监听
	 * @param clazz 返回对象
	 * @param mRequestCode 任务序列号
	 */
	public JSONHttpResponseHandler(IResponseListener listener, Class<? extends T> clazz, int mRequestCode) {
		this(listener, clazz);
		mWhat = mRequestCode;
	}

	@Override
	protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
		LogUtils.info("smarhit", "http响应返回的原始数据："+rawJsonData);
		return null;
	}

	@Override
	public void onFailure(int status, Header[] headers, Throwable throwable, String responseString, T response) {
		LogUtils.info("smarhit", "失败请求状态status=" + status + "  ,responseString=" + responseString);
		if(!TextUtils.isEmpty(responseString)) {
			if (mResponseListener != null) {

				try {
					// A body that parses reports the envelope's message; if parsing returns null,
					// the throwable's message is used; if parsing throws, a generic server-error
					// message is used.
					BaseBean baseBean = JSON.parseObject(responseString, BaseBean.class);
					if (baseBean != null) {
						mResponseListener.onFail(mWhat, status, responseString, new AppException(status, baseBean.message));
					}else{
						mResponseListener.onFail(mWhat, status, responseString, new AppException(status, throwable.getMessage()));
					}
				} catch (Exception e) {
					mResponseListener.onFail(mWhat, status, responseString,
							new AppException(status, "服务器发生异常"));
				}
			}
		}else if (mResponseListener != null) {
			mResponseListener.onFail(mWhat, status, responseString,
					new AppException(status, "数据为空，请检查网络"));
		}


	}

	@Override
	public void onSuccess(int status, Header[] headers, String responseString, T response) {
		LogUtils.info("smarhit", "成功请求状态status=" + status + ", responseString="+ responseString);
		if(!TextUtils.isEmpty(responseString)) {
			if (mClazz == null) {
				if (mResponseListener != null) {
					mResponseListener.onSuccess(mWhat, status, responseString, null);
				}
			} else {
				// 先解析为通用的BaseBean
				BaseBean baseBean = JSON.parseObject(responseString, BaseBean.class);
				if (baseBean != null) {
					// The data string is parsed a second time, this time into mClazz.
					T entity = JSON.parseObject(baseBean.data, mClazz);
					if (entity != null) {
						//存在为目标可用的对象
						if (mResponseListener != null) {
							((BaseBean)entity).message = baseBean.message;
							mResponseListener.onSuccess(mWhat, status, baseBean.data, ((BaseBean)entity));
						}
					} else {
						if (mResponseListener != null) {
							// When data yields no entity, the listener gets the envelope itself
							// together with the raw data string.
							mResponseListener.onSuccess(mWhat, status, baseBean.data, baseBean);
						}
					}
				} else if (mResponseListener != null) {
					mResponseListener.onFail(mWhat, status, responseString,
							new AppException(status, "数据未按标准格式返回"));
				}
			}
		}else{
			if (mResponseListener != null) {
				// An empty body with a success status is reported as a failure, with the same
				// message used as both the response text and the exception text.
				mResponseListener.onFail(mWhat, status, "数据为空，请检查网络",
						new AppException(status, "数据为空，请检查网络"));
			}
		}
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		if (mResponseListener != null) {
			mResponseListener.onProgress(mWhat, bytesWritten, totalSize);
		}
	}

	@Override
	public void onRetry(int retryNo) {
		if (mResponseListener != null) {
			mResponseListener.onRetry(mWhat, retryNo);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only delegates to the library's message handling.
		super.handleMessage(msg);
	}

}
