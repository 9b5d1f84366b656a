/*
 * Shows a loading dialog, a spinner above one line of text, held in a single static field.
 * showLoadingMessage first dismisses whatever that field holds, then builds a new dialog with
 * createDialog and shows it; dismiss clears the field. The owner Activity is recorded at creation
 * so that dismiss can skip closing a dialog whose Activity is finishing. Every call touches views,
 * so all of them belong on the UI thread.
 */
package com.elsatro.service.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsatro.service.utils.DensityUtil;

/**
 * 全局唯一的加载提示框：转圈 + 一行文字。同一时间只显示一个，再次显示时先关掉旧的。
 */
public class SimpleHUD {

    private static final String DEFAULT_MESSAGE = "加载中...";

    /**
     * Null before the first show and after dismiss; it can still be set but not showing once the
     * user has cancelled the dialog with back.
     */
    private static Dialog dialog;

    /**
     * @param cancelable 是否允许按返回键关闭
     */
    public static void showLoadingMessage(Context context, boolean cancelable) {
        showLoadingMessage(context, DEFAULT_MESSAGE, cancelable);
    }

    /**
     * @param msg        显示的文字
     * @param cancelable 是否允许按返回键关闭
     */
    public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
        // Dismissing happens before the context check, so a call with a null or finishing context
        // still removes the previous dialog.
        dismiss();
        // Showing a dialog for a finishing Activity can fail, so the method returns without one.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dialog = createDialog(context, msg);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the dialog, even when cancelable is true; only back can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            // For a non-Activity context no owner was set, so this is null, the instanceof check
            // fails, and isShowing alone decides.
            Context context = dialog.getOwnerActivity();
            // 所在页面已经关闭时窗口已随之移除，再 dismiss 会抛异常
            if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                dialog.dismiss();
            }
            // The field is cleared even when the dismiss was skipped, so the next show starts
            // fresh.
            dialog = null;
        }
    }

    public static boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    private static Dialog createDialog(Context context, String msg) {
        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (context instanceof Activity) {
            // Recorded so that dismiss can find the Activity later through getOwnerActivity.
            hud.setOwnerActivity((Activity) context);
        }

        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth(DensityUtil.dip2px(context, 110));
        GradientDrawable background = new GradientDrawable();
        // A dark, translucent panel with rounded corners; the window behind it is made transparent
        // below, so only this panel is seen.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        content.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        content.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv_message = new TextView(context);
        tv_message.setTextColor(Color.WHITE);
        tv_message.setTextSize(14);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setText(msg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(context, 10);
        content.addView(tv_message, lp);

        hud.setContentView(content);
        Window window = hud.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The screen behind the panel is not dimmed.
        window.setDimAmount(0f);
        return hud;
    }
}
