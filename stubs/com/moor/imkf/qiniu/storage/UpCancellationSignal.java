// Stand-in for Qiniu's UpCancellationSignal (bundled with 7moor): asked before the bytes are sent.
package com.moor.imkf.qiniu.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
