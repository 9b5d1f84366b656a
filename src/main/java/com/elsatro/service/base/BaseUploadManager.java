/*
 * Fetches upload tokens from a server and hands them one at a time to a subclass through setToken.
 * requestUploadToken posts the file count to getTokenUrl and registers this object as the response
 * listener, so the reply returns through onSuccess or onFail. onSuccess unwraps the nested data
 * object, caches bucketUrl under qiniu_url, and passes each tokenList entry to setToken. An empty
 * response, an empty list, a failed request or an early parse error each end in a single
 * setToken(0, null, null). The file, progress, retry and batch-upload callbacks do nothing here.
 */
package com.elsatro.service.base;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.entengine.HBSHttpClient;
import com.elsatro.service.entengine.HttpRequestPackage;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.interfaces.IResponseListener;
import com.elsatro.service.utils.ACache;
import com.loopj.android.http.RequestParams;

import java.io.File;

public abstract class BaseUploadManager  implements IResponseListener {

    protected Context mContext;
    /**
     * This is called once per token with index i. When the response is empty, the token list is
     * empty or the request fails, it is called once as (0, null, null). A parse error before
     * any call is printed and also reported as (0, null, null).
     */
    protected abstract void setToken(int index,String token,String key);


    /**
     * Endpoint the token request is posted to. It is fixed by the constructor and read by
     * requestUploadToken.
     */
    protected String getTokenUrl;
    public BaseUploadManager(Context mContext,String getTokenUrl){
        this.mContext=mContext;
        this.getTokenUrl=getTokenUrl;

    }
    protected void requestUploadToken(int fileNum){
        RequestParams params=new RequestParams();
        params.add("fileAmount",fileNum+"");
        HttpRequestPackage hp= new HttpRequestPackage(mContext,1,getTokenUrl,params,new JSONHttpResponseHandler<>(this, null));
        HBSHttpClient.getInstance(mContext).request(hp);
    }

    @Override
    public void onSuccess(int what, int status, File file) {

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {

        if(!TextUtils.isEmpty(responeString)){
            // Records whether setToken has already been called. An exception thrown after that
            // point, including one thrown inside setToken, then does not add a second (0, null,
            // null) report.
            boolean told = false;
            try {
                JSONObject jo= JSONObject.parseObject(responeString);
                // The data field is read as a string and parsed a second time. A failure here
                // reaches the catch block while told is still false, so the fallback report is
                // sent.
                jo= JSONObject.parseObject(jo.getString("data"));
                ACache mCache=ACache.get(mContext);
                String reqUrl=jo.getString("bucketUrl");
                // The bucket URL is cached before any token is delivered, so setToken
                // implementations can already read it from ACache.
                mCache.put("qiniu_url",reqUrl);
                JSONArray ja = jo.getJSONArray("tokenList");
                if (ja != null && ja.size() != 0) {
                    int len = ja.size();
                    String token = null;
                    String key = null;
                    for (int i = 0; i < len; i++) {
                        token = ja.getJSONObject(i).getString("token");
                        key = ja.getJSONObject(i).getString("key");
                        // told is set before the call. If setToken throws for entry i, the loop
                        // stops without the fallback. For example, with three entries and a throw
                        // at i = 1, only indices 0 and 1 were reported.
                        told = true;
                        setToken(i,token,key);
                    }
                } else {
                    told = true;
                    setToken(0,null,null);
                }
            }catch (Exception e){
                e.printStackTrace();
                if (!told) {
                    setToken(0,null,null);
                }
            }
        }else{
            setToken(0,null,null);
        }
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        // A failed request is reported the same way as an empty token list.
        setToken(0,null,null);
    }

    @Override
    public void onFail(int what, int status, AppException ex, File file) {

    }

    @Override
    public void onProgress(int what, long progress, long totalSize) {

    }

    @Override
    public void onRetry(int what, int tryNo) {

    }
}
