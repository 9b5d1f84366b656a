// Stand-in for Qiniu's UploadOptions (bundled with 7moor). Custom params, the MIME type and the crc
// check are accepted but not used: the upload always goes as application/octet-stream.
package com.moor.imkf.qiniu.storage;

import java.util.Map;

public final class UploadOptions {
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
