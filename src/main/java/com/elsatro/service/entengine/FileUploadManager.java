/*
 * Uploads a batch of files. startUploadFile asks the base class for upload tokens, and each
 * setToken callback either reuses a bean's existing http URL or hands that file to the storage
 * UploadManager. Results are stored in two arrays indexed like the bean list, and judgeIsOver
 * counts finished files. When the count reaches the list size, judgeIsOver reports the combined
 * result once and clears the list. cancelUpload only sets a flag that the upload's cancellation
 * signal reads.
 */
package com.elsatro.service.entengine;

import android.content.Context;
import android.text.TextUtils;

import com.elsatro.service.base.AppException;
import com.elsatro.service.base.BaseUploadManager;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.interfaces.IResponseListener;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;
import com.moor.imkf.qiniu.http.ResponseInfo;
import com.moor.imkf.qiniu.storage.UpCancellationSignal;
import com.moor.imkf.qiniu.storage.UpCompletionHandler;
import com.moor.imkf.qiniu.storage.UploadManager;
import com.moor.imkf.qiniu.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*************************************************************
 * 描述：请求指定url的token信息，然后开始上传图片,可以回调上传成功或者失败的信息
 *************************************************************/
public class FileUploadManager extends BaseUploadManager {

    /**
     * Request code used in the token-failure callback; only the single-file constructor sets it,
     * so it stays 0 otherwise.
     */
    private int mWhat = 0;
    //是否取消上传
    private boolean isCancel = false;
    //上传是否失败，有一个上传失败，就得把标志改为true。默认false;
    private boolean isFailed = false;
    /**
     * Files finished so far, whether they succeeded, failed or reused a URL; reset to 0 once the
     * batch is reported.
     */
    private int upLoadCount;
    private UploadFileBean mUploadFileBean;
    private List<UploadFileBean> list_uploadFileBean;
    private IResponseListener mResponseListener;
    private String[] uploadSuccessAddress;//上传成功的图片地址，按顺序
    private String[] uploadFailAddress;//上传失败的图片地址，按顺序

    public FileUploadManager(Context context, String url, UploadFileBean params, int what,
                             IResponseListener listener) {
        super(context, url);
        mWhat = what;
        mUploadFileBean = params;
        mResponseListener = listener;
        list_uploadFileBean = new ArrayList<UploadFileBean>();
        // The single bean is wrapped in a one-element list so the batch logic handles it
        // unchanged.
        list_uploadFileBean.add(params);
        uploadSuccessAddress = new String[1];
        uploadFailAddress = new String[1];
    }

    public FileUploadManager(Context context, String url, List<UploadFileBean> params,
                             IResponseListener listener) {
        super(context, url);
        list_uploadFileBean = params;
        mResponseListener = listener;

        // Both arrays have the list's size, so slot i matches bean i; a slot stays null unless
        // that file ended with that outcome.
        uploadSuccessAddress = new String[params.size()];
        uploadFailAddress = new String[params.size()];

    }

    //构造函数
    public FileUploadManager(Context context, List<UploadFileBean> params,
                             IResponseListener listener) {
        // Token endpoint built from the base URL given by HttpClients.getBaseUrl.
        super(context, HttpClients.getBaseUrl(context) + "cdn/picture/uploadToken");
        list_uploadFileBean = params;
        mResponseListener = listener;

        uploadSuccessAddress = new String[params.size()];
        uploadFailAddress = new String[params.size()];
    }

    public void startUploadFile() {
        // Passes the number of files to the base class; tokens come back through setToken along
        // with the list index they belong to.
        requestUploadToken(list_uploadFileBean.size());

    }

    public void cancelUpload() {
        // Takes effect only through the isCancelled signal handed to each upload in uploadFile.
        isCancel = true;
    }

    /**
     * 开始上传
     */
    private void uploadFile(final int index) {
        // A new UploadManager is created for every file.
        UploadManager mUploadManager = new UploadManager();
        //如果有属性
        if (list_uploadFileBean != null) {
            mUploadManager.put(list_uploadFileBean.get(index).getData(), //输入开的路径
                    list_uploadFileBean.get(index).getFileName(),                                        //输出到服务器的文件名
                    list_uploadFileBean.get(index).getToken(),
                    new UpCompletionHandler() { //上传完成后的回调
                        @Override
                        public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                            if (mResponseListener != null) {
                                // The address is the cached qiniu_url value, a file separator and
                                // the key returned by the upload; it is built for failed uploads
                                // too, so uploadFailAddress records where the file was meant to
                                // go.
                                String path = ACache.get(mContext).getAsString("qiniu_url") + File.separator + key;
                                if (respInfo.isOK()) {
                                    uploadSuccessAddress[index] = path;
                                } else {
                                    //上传失败
                                    uploadFailAddress[index] = path;
                                    isFailed = true;
                                }
                                // Each finished upload counts once toward the batch total,
                                // whatever its outcome.
                                judgeIsOver();

                            }else{
                                LogUtils.info("FileUploadManager", "图片上传的回调监听为null");
                            }
                        }
                    }, new UploadOptions(null, null, true,
                            //图片上传的进度，预留
                            null,
                            new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    return isCancel;
                                }
                            }));
        }

    }


    @Override
    protected void setToken(int index, String token, String key) {
        LogUtils.info("smarhit", "token empty=" + TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            //已经标志上传好，可能接手的照片信息里面已经有图片地址，直接给url
            if (!TextUtils.isEmpty(list_uploadFileBean.get(index).getUrl()) && list_uploadFileBean.get(index).getUrl().contains("http")) {
                uploadSuccessAddress[index] = list_uploadFileBean.get(index).getUrl();
                judgeIsOver();
            } else {
                list_uploadFileBean.get(index).setToken(token);
                list_uploadFileBean.get(index).setFileName(key);
                uploadFile(index);
            }


        } else {
            //失败回调，并且是在token为空的情况下
            if (mResponseListener != null) {
                // Reported for each file with code 500 and empty response text; the batch result
                // still follows through judgeIsOver.
                mResponseListener.onFail(mWhat, 500, "", new AppException("获取token失败！"));
                isFailed = true;
                judgeIsOver();
            }
        }
    }

    //判断批量上传是否都已经结束，并且回调结果
    private void judgeIsOver() {
        // Example: with three files, the third call brings upLoadCount to 3, which equals the list
        // size, so onSuccess fires once with !isFailed and both arrays.
        upLoadCount++;
        LogUtils.info("smarhit", "upLoadCount=" + upLoadCount);
        if (upLoadCount == list_uploadFileBean.size()) {
            mResponseListener.onSuccess(!isFailed, uploadSuccessAddress, uploadFailAddress);
            upLoadCount = 0;
            // In the list constructors the field is the caller's own list, so the caller's list is
            // emptied too.
            list_uploadFileBean.clear();
        }
    }


}
