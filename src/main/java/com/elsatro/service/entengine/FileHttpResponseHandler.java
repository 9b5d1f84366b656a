/*
 * Passes the library's file-download callbacks on to IResponseListener. The library writes the
 * response body into the file given to the constructor. Each callback is forwarded with the stored
 * request code, so one listener can tell several downloads apart, and with a null listener every
 * callback does nothing.
 */
package com.elsatro.service.entengine;

import com.elsatro.service.base.AppException;
import com.elsatro.service.interfaces.IResponseListener;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * @描述 该类用于HTTP的GET方式下载文件，当用户实现了IResponseListener的接口，将会回调上抛的监听响应的下载状态
 */
public class FileHttpResponseHandler extends FileAsyncHttpResponseHandler {

    /**
     * Request code returned as the first argument of every listener call.
     */
    private int mWhat;
    private IResponseListener mListener;

    public FileHttpResponseHandler(int what, File file, IResponseListener listener) {
        super(file);
        this.mWhat = what;
        this.mListener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          File responseFile) {
        if (null != mListener) {
            // Wraps the library's throwable in AppException and passes along whatever was written
            // to the response file.
            mListener.onFail(mWhat, statusCode, new AppException(throwable), responseFile);
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File responseFile) {
        if (null != mListener) {
            mListener.onSuccess(mWhat, statusCode, responseFile);
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (null != mListener) {
            mListener.onProgress(mWhat, bytesWritten, totalSize);
        }
    }

    @Override
    public void onRetry(int retryNo) {
        if (null != mListener) {
            mListener.onRetry(mWhat, retryNo);
        }
    }

}
