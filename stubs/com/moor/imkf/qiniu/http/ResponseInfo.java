// Stand-in for Qiniu's ResponseInfo (bundled with 7moor): the outcome of one upload. statusCode is
// the HTTP status, or -1 network error, -2 cancelled, -4 invalid argument, -5 invalid token.
package com.moor.imkf.qiniu.http;

public final class ResponseInfo {
    public final int statusCode;
    /** null when the upload succeeded */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode >= 200 && statusCode < 300 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
