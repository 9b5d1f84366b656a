// Stand-in for Qiniu's UploadManager (bundled with 7moor). The upload token is the URL-safe Base64
// (no padding) of the absolute upload URL that the backend stand-in serves; put POSTs the raw bytes
// to "<upload URL>?key=<key>" on a worker thread and tells the handler on the main thread.
package com.moor.imkf.qiniu.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.moor.imkf.qiniu.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {
    private static final int NETWORK_ERROR = -1;
    private static final int CANCELLED = -2;
    private static final int INVALID_ARGUMENT = -4;
    private static final int INVALID_TOKEN = -5;

    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread() {
            @Override
            public void run() {
                JSONObject[] response = new JSONObject[1];
                final ResponseInfo info = upload(data, key, token, options, response);
                final JSONObject body = response[0];
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, body);
                    }
                });
            }
        }.start();
    }

    private static ResponseInfo upload(byte[] data, String key, String token, UploadOptions options,
                                       JSONObject[] response) {
        String uploadUrl = uploadUrl(token);
        if (uploadUrl == null) {
            return new ResponseInfo(INVALID_TOKEN, "invalid token");
        }
        if (data == null) {
            return new ResponseInfo(INVALID_ARGUMENT, "no data");
        }
        if (options != null && options.cancellationSignal != null
                && options.cancellationSignal.isCancelled()) {
            return new ResponseInfo(CANCELLED, "cancelled by user");
        }
        HttpURLConnection connection = null;
        try {
            String url = uploadUrl;
            if (key != null) {
                url += (url.contains("?") ? "&" : "?") + "key=" + URLEncoder.encode(key, "UTF-8");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The bytes go as the whole raw body, whereas Qiniu's form upload sends a
            // multipart/form-data POST that carries the token, the key and the file as form
            // fields.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (options != null && options.progressHandler != null) {
                // Progress is reported once, at 1.0, after the whole body is written, whereas
                // Qiniu's SDK reports it repeatedly as the bytes go out.
                options.progressHandler.progress(key, 1.0);
            }
            int status = connection.getResponseCode();
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            response[0] = json(text);
            if (status >= 200 && status < 300) {
                return new ResponseInfo(status, null);
            }
            String error = response[0] == null ? null : response[0].optString("error", null);
            return new ResponseInfo(status, error != null ? error : "HTTP " + status);
        } catch (IOException e) {
            // A network failure returns -1 at once with no further attempt, whereas Qiniu's
            // uploader retries failed requests.
            return new ResponseInfo(NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The http(s) URL the token encodes, or null. */
    private static String uploadUrl(String token) {
        if (token == null) {
            return null;
        }
        try {
            String url = new String(Base64.decode(token,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
            String protocol = new URL(url).getProtocol();
            return "http".equals(protocol) || "https".equals(protocol) ? url : null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static JSONObject json(String text) {
        try {
            return text.trim().isEmpty() ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
