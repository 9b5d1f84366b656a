package com.elsatro.service.interfaces;

import com.elsatro.service.base.AppException;
import com.elsatro.service.bean.BaseBean;

import java.io.File;

/**
 * 网络请求、文件下载和图片上传的结果回调
 */
public interface IResponseListener {

    /**
     * 请求成功
     * @param what          请求码
     * @param status        返回值状态
     * @param responeString 返回的字符串
     * @param bean          解析后的对象，未指定类型时为null
     */
    void onSuccess(int what, int status, String responeString, BaseBean bean);

    /**
     * 文件下载成功
     */
    void onSuccess(int what, int status, File file);

    /**
     * 批量上传结束
     * @param isSucc                 是否全部上传成功
     * @param uploadSuccessedAddress 上传成功的地址，按顺序
     * @param uploadFailedAddress    上传失败的地址，按顺序
     */
    void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress);

    /**
     * 请求失败
     */
    void onFail(int what, int status, String responeString, AppException ex);

    /**
     * 文件下载失败
     */
    void onFail(int what, int status, AppException ex, File file);

    /**
     * 进度
     */
    void onProgress(int what, long progress, long totalSize);

    /**
     * 重试
     */
    void onRetry(int what, int tryNo);
}
