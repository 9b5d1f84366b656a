// Stand-in for BeeCloud's BCPay (billing). BeeCloud's server and the payment apps can't be reached,
// so every payment request ends unpaid: a FAIL result, delivered to the callback later on the main
// thread as the real SDK answers asynchronously. Nothing here can make a payment succeed; only the
// tests do, through a Robolectric shadow of this class (src/test).
package cn.beecloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static BCPay instance;
    private static Context wechatContext;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BCPay() {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /** Prepares WeChat payments for the given WeChat app id. */
    public static void initWechatPay(Context context, String wechatAppId) {
        wechatContext = context.getApplicationContext();
    }

    public static boolean isWXAppInstalledAndSupported() {
        return wechatInstalled();
    }

    public static boolean isWXPaySupported() {
        return wechatInstalled();
    }

    private static boolean wechatInstalled() {
        if (wechatContext == null) {
            return false;
        }
        try {
            wechatContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Lets go of the WeChat set-up and the instance. */
    public static synchronized void clear() {
        wechatContext = null;
        instance = null;
    }

    /**
     * @param billTitle  what is bought
     * @param billTotalFee amount in fen
     * @param billNum    the bill's own number
     * @param optional   extra values kept with the bill
     */
    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        pay(billTitle, billTotalFee, billNum, callback);
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        pay(billTitle, billTotalFee, billNum, callback);
    }

    private void pay(String billTitle, Integer billTotalFee, String billNum, final BCCallback callback) {
        final BCPayResult result;
        if (TextUtils.isEmpty(billTitle) || billTotalFee == null || billTotalFee <= 0 || TextUtils.isEmpty(billNum)) {
            result = new BCPayResult(BCPayResult.RESULT_FAIL, BCPayResult.FAIL_INVALID_PARAMS,
                    "订单标题、金额(分,须大于0)和订单号都不能为空");
        } else {
            result = new BCPayResult(BCPayResult.RESULT_FAIL, BCPayResult.FAIL_NETWORK_ISSUE,
                    "无法连接支付服务器");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
