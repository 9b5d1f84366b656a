/*
 * Turns an IM SDK status code into a short Chinese toast; status 0 shows nothing.
 */
package cn.zensaro.android.uikit.chatting.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 把IM的错误码换成提示语
 */
public class HandleResponseCode {

    public static void onHandle(Context context, int status, boolean isCenter) {
        String msg;
        switch (status) {
            case 0:
                return;
            case 871300:
                msg = "尚未登录";
                break;
            case 871309:
                msg = "文件不存在";
                break;
            case 871311:
                msg = "未设置头像";
                break;
            case 801003:
            case 898002:
                msg = "用户不存在";
                break;
            case 801004:
                msg = "密码错误";
                break;
            case 871102:
                msg = "网络请求失败，请检查网络";
                break;
            // Codes not listed show a generic text with the code, e.g. 12345 gives 操作失败(12345).
            default:
                msg = "操作失败(" + status + ")";
                break;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // isCenter moves the toast to the middle of the screen; otherwise the default position is
        // kept.
        if (isCenter) {
            toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
