/*
 * Sends HTTP requests through one shared AsyncHttpClient. getInstance returns a single
 * process-wide instance, getHttpClient builds the client lazily with 20-second timeouts and
 * redirects on, and request chooses the client method from the package's type code. Each
 * getHttpClient call reads the cached access token again and sets the Authorization header, so a
 * token stored after startup applies to later requests.
 */
package com.elsatro.service.entengine;

import android.content.Context;
import android.text.TextUtils;

import com.elsatro.service.utils.ACache;
import com.loopj.android.http.AsyncHttpClient;

/**
 * @描述 请求发起层 HBSHttpClient请求接口 ，最底层框架代码 该类为单例。用户请勿在外部使用
 */
public class HBSHttpClient {

    private static final int TIMEOUT_CONNECTION = 20000;
    private static final int TIMEOUT_SOCKET = 20000;
    private AsyncHttpClient mHttpClient;
    public static final String ACCESS_TOKEN = "Authorization";
    private Context mContext;
    /**
     * Created on the first getInstance call; the context from that call is kept for every later
     * call.
     */
    private static HBSHttpClient mWtHttpClient;

    private HBSHttpClient(Context context) {
        mContext = context;
    }

    public static HBSHttpClient getInstance(Context context) {
        if (mWtHttpClient == null)
            mWtHttpClient = new HBSHttpClient(context);
        return mWtHttpClient;
    }

    public void removeAllRquest() {
        // Passing true lets requests that are already running be interrupted.
        getHttpClient().cancelAllRequests(true);
    }

    private AsyncHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
            mHttpClient.setTimeout(TIMEOUT_SOCKET);
            mHttpClient.setConnectTimeout(TIMEOUT_CONNECTION);
            mHttpClient.setEnableRedirects(true);
        }
        // Runs on every call, not only when the client is created, so the header is "Token " plus
        // the token now in the cache, or empty when none is cached.
        String access_toke = ACache.get(mContext).getAsString(ACCESS_TOKEN);
        if(!TextUtils.isEmpty(access_toke)) {
            mHttpClient.addHeader(ACCESS_TOKEN,"Token " + access_toke);
        } else {
            mHttpClient.addHeader(ACCESS_TOKEN ,"");
        }
        return mHttpClient;
    }

    // 请求类型：1=GET，2=POST，3=PUT，4=DELETE，5=PATCH
    public void request(BaseHttpRequestPackage requestPackage) {

        // Each case passes the package's URL, params and response handler; an unknown type code
        // falls through to default, which sends nothing and triggers no callback.
        switch (requestPackage.getRequestType()) {

        case 1:
            getHttpClient().get(requestPackage.getUrl(), requestPackage.getRequestParams(),
                    requestPackage.getmHttpResponseHandler());
            break;
        case 2:

            getHttpClient().post(requestPackage.getUrl(), requestPackage.getRequestParams(),
                    requestPackage.getmHttpResponseHandler());
            break;
        case 3:

            getHttpClient().put(requestPackage.getUrl(), requestPackage.getRequestParams(),
                    requestPackage.getmHttpResponseHandler());
            break;
        case 4:

            getHttpClient().delete(requestPackage.getUrl(), requestPackage.getRequestParams(),
                    requestPackage.getmHttpResponseHandler());
            break;
        case 5:

            getHttpClient().patch(requestPackage.getUrl(), requestPackage.getRequestParams(),
                    requestPackage.getmHttpResponseHandler());
            break;
        default:
            break;
        }
    }

}
