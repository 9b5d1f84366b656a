// Stand-in for Qiniu's UpProgressHandler (bundled with 7moor): told, on the upload thread, when all
// of a file's bytes have been sent (percent 1.0).
package com.moor.imkf.qiniu.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
