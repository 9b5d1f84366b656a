// Stand-in for JMessage's ProgressUpdateCallback: download progress as a fraction from 0 to 1.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {

    public abstract void onProgressUpdate(double percent);
}
