/*
 * Sizes and fills a MsgView badge for an unread count by setting its visibility, text, padding and
 * layout params.
 */
package com.elsatro.service.widget;

import android.view.View;
import android.view.ViewGroup;

import com.elsatro.service.utils.DensityUtil;

/**
 * 未读数角标的显示：0 或负数隐藏；1~9 显示为圆点大小的圆；10~99 显示为胶囊形；超过 99 显示 "99+"。
 */
public class UnreadMsgUtils {

    private static final int SIZE_DP = 16;
    private static final int PADDING_DP = 5;

    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        // A count of zero or below hides the badge and leaves its params untouched.
        if (num <= 0) {
            msgView.setVisibility(View.GONE);
            return;
        }
        msgView.setVisibility(View.VISIBLE);
        int size = DensityUtil.dip2px(msgView.getContext(), SIZE_DP);
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        // A single digit gets a fixed 16dp width and no padding, making a circle; 5 shows as "5"
        // in a 16dp square.
        if (num < 10) {
            msgView.setPadding(0, 0, 0, 0);
            msgView.setText(String.valueOf(num));
            if (lp != null) {
                lp.width = size;
            }
        } else {
            // Two or more digits wrap their content with 5dp side padding, so 42 shows as a pill
            // and 150 shows as "99+".
            int padding = DensityUtil.dip2px(msgView.getContext(), PADDING_DP);
            msgView.setPadding(padding, 0, padding, 0);
            msgView.setText(num > 99 ? "99+" : String.valueOf(num));
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // Params change only when the view already has them; otherwise only the text, padding and
        // visibility are set.
        if (lp != null) {
            lp.height = size;
            msgView.setLayoutParams(lp);
        }
    }
}
