/*
 * Shows msg as a short Toast; call it on a thread with a Looper, normally the main thread.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class PromptManager {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
