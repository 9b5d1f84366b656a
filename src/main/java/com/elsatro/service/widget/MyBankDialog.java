/*
 * Builds the whole prompt in code: a white rounded panel holding a title, a message, a 1px rule
 * and a row of two buttons separated by a 1px divider. Both buttons send clicks to this dialog's
 * own onClick, so the caller's listener is reached only through that method and never set on a
 * button directly.
 */
package com.elsatro.service.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.utils.DensityUtil;

/**
 * 还没有绑定银行卡时的提示框：“取消”或“去添加”。
 * 点“去添加”(id 为 R.id.btn_ok)时关闭对话框，并把按钮交给 setmOnClickListener 设置的监听，
 * 调用方在 onClick 里按 R.id.btn_ok 打开添加银行卡页面。
 */
public class MyBankDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;

    public MyBankDialog(Context context) {
        super(context);
        // This must come before the setContentView in initView; it removes the window title so
        // only the panel shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context);
    }

    private void initView(Context context) {
        int padding = DensityUtil.dip2px(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        content.setBackgroundDrawable(background);

        TextView tv_title = new TextView(context);
        tv_title.setText("提示");
        tv_title.setTextSize(17);
        tv_title.setTextColor(Color.parseColor("#333333"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(padding, padding, padding, 0);
        content.addView(tv_title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tv_message = new TextView(context);
        tv_message.setText("您还没有绑定银行卡，请先添加银行卡");
        tv_message.setTextSize(15);
        tv_message.setTextColor(Color.parseColor("#666666"));
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(padding, padding, padding, padding);
        content.addView(tv_message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = DensityUtil.dip2px(context, 45);

        TextView btn_cancel = createButton(context, "取消", Color.parseColor("#666666"));
        btn_cancel.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons splits the space left after the 1px divider evenly
        // between them.
        buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0, buttonHeight, 1));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView btn_ok = createButton(context, "去添加", Color.parseColor("#9e1f24"));
        // onClick and the caller use this id to tell this button apart from the cancel button,
        // which keeps no id.
        btn_ok.setId(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        buttons.addView(btn_ok, new LinearLayout.LayoutParams(0, buttonHeight, 1));

        content.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        Window window = getWindow();
        // A transparent window background lets the panel's rounded corners show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is four fifths of DensityUtil.getWidth, so 1080 gives 864px; the height
        // follows the content.
        window.setLayout(DensityUtil.getWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Buttons are plain centered TextViews; they react only through the click listener set on
     * them.
     */
    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * 设置“去添加”按钮的点击监听
     */
    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closing when the caller opens the next
        // page; the cancel button never reaches the caller's listener.
        dismiss();
        if (v.getId() == R.id.btn_ok && mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
