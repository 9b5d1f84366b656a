// Stand-in for Qiniu's UpCompletionHandler (bundled with 7moor): told on the main thread how an
// upload ended, with the server's JSON answer (or null).
package com.moor.imkf.qiniu.storage;

import com.moor.imkf.qiniu.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
