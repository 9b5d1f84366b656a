/*
 * Downloads a URL over HttpURLConnection into a named file in the app cache directory, streaming
 * in 8 KB chunks and overwriting any file of that name.
 */
package com.elsatro.service.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileHelper {

    /**
     * 把url的内容下载到应用缓存目录下名为fileName的文件，返回该文件；须在子线程调用
     */
    public static File DownloadFromUrlToData(String url, String fileName, Context context) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 20 s limits each for connecting and for waiting on data.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status outside 200 to 299 throws; for example, 404 / 100 is 4.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Streams are closed and the connection released even when the copy throws.
            if (in != null) in.close();
            if (out != null) out.close();
            conn.disconnect();
        }
        return file;
    }
}
