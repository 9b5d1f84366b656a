/*
 * Converts dp and sp to pixels with the display metrics, reads screen size and status bar height,
 * and watches soft-keyboard visibility. The keyboard watcher attaches a global layout listener to
 * the window's decor view. On each layout it compares the visible frame height with the decor view
 * height and calls back only when the difference changes.
 */
package com.elsatro.service.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 尺寸换算、屏幕宽高、状态栏高度，以及软键盘显示/隐藏的监听
 */
public class DensityUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 15dp at density 1.5 gives 22.5 + 0.5 =
        // 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusHeight(Context context) {
        // Reads the platform's own status_bar_height dimen; when it is not found the id is 0 and
        // 25dp is used.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dip2px(context, 25);
    }

    /**
     * 监听软键盘的显示与隐藏：窗口可见区域比根布局矮出一截时认为软键盘已打开
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports.
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // Includes the status bar and navigation bar, so it is nonzero even with the
                // keyboard hidden.
                int keyboardHeight = height - displayHeight;
                if (previousKeyboardHeight != keyboardHeight) {
                    // 高度差超过根布局的1/4才算软键盘，状态栏/导航栏不算
                    boolean hide = (double) displayHeight / height > 0.75;
                    listener.onSoftKeyBoardChange(keyboardHeight, !hide);
                }
                previousKeyboardHeight = keyboardHeight;
            }
        });
    }

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param softKeybardHeight 软键盘高度(px)
         * @param visible           软键盘是否显示
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }
}
