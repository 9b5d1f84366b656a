// Stand-in for JMessage's BasicCallback: the result of a call, delivered on the main thread (0 = ok).
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
