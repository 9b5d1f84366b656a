/*
 * Common server reply fields that other beans extend: an error message, a code and the raw JSON
 * data string. toString prints all three.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String message; //服务器返回的错误信息
    public int code;
    public String data;//服务器返回的json串

    @Override
    public String toString() {
        return "BaseBean{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", data='" + data + '\'' +
                '}';
    }
}
