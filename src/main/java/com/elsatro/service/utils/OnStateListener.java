/*
 * Callback receiving a numeric result code and a descriptive string.
 */
package com.elsatro.service.utils;

public interface OnStateListener {
    void onState(int retcode, String des);
}
