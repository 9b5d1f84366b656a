/*
 * A Robolectric shadow over BCPay's two asynchronous payment requests. While the static flag is
 * set, it answers success itself; otherwise it hands the call to BCPay's own code through a direct
 * reflector. The success answer is posted to the main looper, so a test sees it only after running
 * that looper.
 */
package com.elsatro.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

/**
 * Test code only (robolectric.properties): BeeCloud's channel, which the stand-in has answer unpaid,
 * answers paid once a test sets {@link #paid}, later on the main thread as the stand-in answers.
 */
@Implements(BCPay.class)
public class ShadowBCPay {
    /** Set by a test; its base resets it after the test. */
    public static boolean paid;

    @RealObject
    private BCPay real;

    @Implementation
    protected void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                      Map<String, String> optional, BCCallback callback) {
        // The flag is read on every call, so a test can switch it between requests.
        if (paid) answerPaid(callback);
        else reflector(Unpaid.class, real).reqAliPaymentAsync(billTitle, billTotalFee, billNum, optional, callback);
    }

    @Implementation
    protected void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                     Map<String, String> optional, BCCallback callback) {
        if (paid) answerPaid(callback);
        else reflector(Unpaid.class, real).reqWXPaymentAsync(billTitle, billTotalFee, billNum, optional, callback);
    }

    private static void answerPaid(BCCallback callback) {
        // Posting rather than calling at once keeps the callback asynchronous; the result carries
        // RESULT_SUCCESS with null in its other two fields.
        new Handler(Looper.getMainLooper()).post(() -> callback.done(new BCPayResult(BCPayResult.RESULT_SUCCESS, null, null)));
    }

    @ForType(BCPay.class)
    interface Unpaid {
        @Direct
        void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                Map<String, String> optional, BCCallback callback);

        @Direct
        void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                               Map<String, String> optional, BCCallback callback);
    }
}
