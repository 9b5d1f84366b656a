package com.elsatro.service.interfaces;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 请求包：描述一次HTTP请求所需的头、参数、地址和请求类型（1=GET，2=POST，3=PUT，4=DELETE，5=PATCH）
 */
public interface IRequestPackage {

    /**
     * 用户自定义的请求头，可为null
     */
    Header[] getUserRequestHeaders();

    /**
     * 请求参数
     */
    RequestParams getRequestParams();

    /**
     * 请求地址
     */
    String getUrl();

    /**
     * 请求类型
     */
    int getRequestType();
}
