/*
 * Downloads a recording file on a background thread and reports the result to an OnStateListener
 * on the main thread. A caller sets the context and the download URL, then calls
 * downloadFileAndPlay. The DownloadRecordFile task saves the file through FileHelper under the
 * last path segment of the URL. Success is reported as code 0 with the file's absolute path, and
 * failure as code -1 with a message.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

//声音管理器
public class TalkNetManager {
    private String uploadFileServerUrl;
    private String downloadFileServerUrl;
    private Context context;
    private OnStateListener downloadFileFileStateListener;
    private OnStateListener uploadFileStateListener;

    /**
     * 从服务端下载一个录音文件，下载地址取自 downloadFileServerUrl
     */
    public void downloadFileAndPlay(String uploadFilename) {
        new DownloadRecordFile().execute(uploadFilename);
    }

    //从url中提取文件的名称
    public String getFileName(String url) {
        String filename = "";
        if (filename == null || "".equals(filename)) {
            // Because filename starts out empty, the result is always the text after the last
            // slash: "a/b/rec.amr" gives "rec.amr", and a string without a slash is returned
            // whole.
            filename = url.substring(url.lastIndexOf("/") + 1);
        }
        return filename;
    }

    /**
     * 下载服务器端录音文件的后台任务
     */
    public class DownloadRecordFile extends AsyncTask<String, Integer, File> {
        //可变长的输入参数，与AsyncTask.execute()对应
        @Override
        protected File doInBackground(String... params) {
            File file = null;
            try {
                // Both the name and the address come from downloadFileServerUrl; a null URL or any
                // download error is caught here and leaves file null.
                String Filename = getFileName(downloadFileServerUrl);
                file = FileHelper.DownloadFromUrlToData(downloadFileServerUrl, Filename, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // A missing or zero-length file counts as a failure, just like a null result.
            if (result == null || result.exists() == false || result.length() == 0) {
                if (downloadFileFileStateListener != null)
                    downloadFileFileStateListener.onState(-1, "下载文件失败");
            } else {
                if (downloadFileFileStateListener != null) {
                    downloadFileFileStateListener.onState(0, result.getAbsolutePath());
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void setDownloadFileServerUrl(String downloadFileServerUrl) {
        this.downloadFileServerUrl = downloadFileServerUrl;
    }

    public OnStateListener getDownloadFileFileStateListener() {
        return downloadFileFileStateListener;
    }

    public void setDownloadFileFileStateListener(OnStateListener downloadFileFileStateListener) {
        this.downloadFileFileStateListener = downloadFileFileStateListener;
    }

    public String getDownloadFileServerUrl() {
        return downloadFileServerUrl;
    }

}
