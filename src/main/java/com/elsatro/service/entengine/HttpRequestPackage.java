/*
 * A request package that takes its parameters and response handler in the constructor and logs the
 * URL and parameters when it is built.
 */
package com.elsatro.service.entengine;

import android.content.Context;

import com.elsatro.service.utils.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpRequestPackage extends BaseHttpRequestPackage {


    public HttpRequestPackage(Context context, int requestType, String url,
                              RequestParams params, AsyncHttpResponseHandler httpResponseHandler) {
        super(context, requestType, url);
        this.mRequestParams = params;
        this.mHttpResponseHandler = httpResponseHandler;


        LogUtils.info("smarhit", "请求地址:"+url);
        // params must not be null here, because toString is called on it for the log line.
        LogUtils.info("smarhit", "请求参数:"+params.toString());
    }

    @Override
    public RequestParams getRequestParams() {
        return mRequestParams;
    }

}
