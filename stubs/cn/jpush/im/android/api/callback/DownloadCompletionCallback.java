// Stand-in for JMessage's DownloadCompletionCallback: where a message's file was fetched to (0 = ok).
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
