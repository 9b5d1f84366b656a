/*
 * Turns an HTTP status code and response body into a message string for the user. For status 400
 * it reads error.code from the JSON body and maps known codes to fixed messages, passing
 * error.message through when the code is "0". Statuses 401/403, 404, 500 and 0 get fixed messages,
 * and any other status returns an empty string.
 */
package com.elsatro.service.utils;

import android.content.Context;

import org.json.JSONObject;

public class ToastUtils
{

    public static String showMessage(Context mContext, String content, int statusCode)
    {
        String message = "";

        if(statusCode == 400){

            try {
                // A body that is not JSON or has no error.code throws here and lands in the catch
                // below, which falls back to the generic server-error text.
                JSONObject resultJSON = new JSONObject(content);
                String error_code = resultJSON.getJSONObject("error").getString("code");

                if(error_code.equals("E100001")){
                    message = "缺少参数";
                }else if(error_code.equals("E100002")){
                    message = "参数值不正确";
                }else if(error_code.equals("E100101")){
                    message = "验证码请求过快";
                }else if(error_code.equals("E100200")||error_code.equals("E100300")){
                    message = "未知错误";
                }else if(error_code.equals("E100201")){
                    message = "变更订单状态失败";
                }else if(error_code.equals("E100202")){
                    message = "订单当前不能做付款操作";
                }else if(error_code.equals("E100203")){
                    message = "订单确认失败";
                }else if(error_code.equals("0"))
                {
                    // Code "0" shows the server's own message text unchanged.
                    String rootInfo = resultJSON.getJSONObject("error").getString("message");
                    message = rootInfo;
                }else
                {
                    message = "服务器发生了一个错误，我们正在处理";
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "服务器发生了一个错误，我们正在处理";
            }

        }else if(statusCode == 403||statusCode == 401){
            message = "帐户过期，请重新登录";
        }else if(statusCode == 500){
            message = "服务器发生了一个错误，我们正在处理";
        }else if(statusCode == 404){
            message = "服务器出现了一个黑洞，东西不在了..";
        }else if(statusCode == 0){
            message = "服务器发生了一个错误，我们正在处理";
        }


        return message;
    }
}
