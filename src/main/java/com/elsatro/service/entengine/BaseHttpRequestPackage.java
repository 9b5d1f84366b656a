/*
 * Holds what one HTTP call needs: context, request type code, URL, parameters, optional headers
 * and a response handler, and returns them through the IRequestPackage getters. The shorter
 * constructors all chain to the five-argument one, leaving the parts they omit null. No
 * constructor here takes the response handler; it is set through setmHttpResponseHandler, and
 * HBSHttpClient.request reads it through getmHttpResponseHandler when it dispatches the package.
 */
package com.elsatro.service.entengine;

import android.content.Context;

import com.elsatro.service.interfaces.IRequestPackage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * @描述 该对象用于允许用户通过封装一系列相关属性构造本对象，该对象实现了接口IRequestPackage，
 * 以便扩展可以满足开发者多种需求
 */
public class BaseHttpRequestPackage implements IRequestPackage {

    protected Context mContext;
    protected Header[] mHeaders;
    protected RequestParams mRequestParams;
    protected String mUrl;
    /**
     * Type code read by HBSHttpClient.request: 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH. Any other
     * value makes request send nothing.
     */
    protected int mRequestType;
    protected AsyncHttpResponseHandler mHttpResponseHandler;

    public BaseHttpRequestPackage(Context context, int requestType) {
        this(context, requestType, null, null, null);
    }

    public BaseHttpRequestPackage(Context context, int requestType, String url){
        this(context, requestType, url, null, null);
    }

    public BaseHttpRequestPackage(Context mContext, int requestType, String mUrl,
                                  RequestParams mRequestParams) {
        this(mContext, requestType, mUrl, mRequestParams, null);
    }

    /**
     * The full constructor that the others delegate to; url, requestParams and headers may each be
     * null.
     */
    public BaseHttpRequestPackage(Context context, int requestType, String url,
                                  RequestParams requestParams, Header[] headers) {
        super();
        mContext = context;
        this.mRequestType = requestType;
        this.mUrl = url;
        this.mRequestParams = requestParams;
        this.mHeaders = headers;

    }

    /**
     * Null unless headers were passed to the five-argument constructor.
     */
    @Override
    public Header[] getUserRequestHeaders() {
        return mHeaders;
    }

    @Override
    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getRequestType() {
        return mRequestType;
    }



    /**
     * Null until setmHttpResponseHandler is called or a subclass such as HttpRequestPackage
     * assigns the field.
     */
    public AsyncHttpResponseHandler getmHttpResponseHandler() {
        return mHttpResponseHandler;
    }

    public void setmHttpResponseHandler(AsyncHttpResponseHandler mHttpResponseHandler) {
        this.mHttpResponseHandler = mHttpResponseHandler;
    }
}
