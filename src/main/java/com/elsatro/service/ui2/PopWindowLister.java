/*
 * Drop-down popup whose only content is a padded TagCloudLayout. Callers fill it through
 * setAdapter and react to taps through setOnitemClickLister, and both pass straight to the layout.
 * showPopupWindow toggles it: a call while hidden anchors it below the parent view, and a call
 * while shown dismisses it.
 */
package com.elsatro.service.ui2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elsatro.service.adapter.ListPopAdapter;
import com.elsatro.service.utils.DensityUtil;
import com.fyales.tagcloud.library.TagCloudLayout;

/**
 * 监听器选择弹窗：第0项为添加监听器，其后为各监听器
 */
public class PopWindowLister extends PopupWindow {

    private TagCloudLayout tagLayout;

    public PopWindowLister(Context context) {
        super(context);
        tagLayout = new TagCloudLayout(context);
        int padding = DensityUtil.dip2px(context, 10);
        tagLayout.setPadding(padding, padding, padding, padding);
        setContentView(tagLayout);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, and the opaque
        // white background covers whatever lies beneath.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAdapter(ListPopAdapter adapter) {
        tagLayout.setAdapter(adapter);
    }

    public void setOnitemClickLister(TagCloudLayout.TagItemClickListener listener) {
        tagLayout.setItemClickListener(listener);
    }

    /**
     * 显示时再次调用则关闭
     */
    public void showPopupWindow(View parent, int x, int y) {
        if (!isShowing()) {
            showAsDropDown(parent, x, y);
        } else {
            dismiss();
        }
    }
}
