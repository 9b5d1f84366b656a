/*
 * Builds placeholder views that a ListView shows while its adapter is empty. Each method inflates
 * a layout, fills in its text or image, attaches it to the view tree and registers it with
 * setEmptyView. The first three methods add the placeholder to the list's grandparent, so the list
 * must sit in a ViewGroup that itself sits in a ViewGroup. setEmptyTagView instead inserts it at
 * index 1 of the list's direct parent. Every call attaches a new view, and only the most recent
 * one stays linked to the list.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;

public class ListviewUtils {
    public static void setEmptyViewText(Context context, ListView listView,
                                        String content) {
        View empty = View.inflate(context, R.layout.layout_empty_textview,
                null);

        TextView tv_empty = (TextView) empty.findViewById(R.id.tv_empty);
        tv_empty.setText(content);
        ((ViewGroup) listView.getParent().getParent()).addView(empty);
        // setEmptyView only switches visibility between the list and this view, which is why the
        // view is first added to the layout; a detached empty view would never be drawn.
        listView.setEmptyView(empty);
    }


    public static void setEmpView(Context mContext, ListView listView, int image) {
        View view = View.inflate(mContext, R.layout.layout_nodate, null);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_image.setImageResource(image);
        ((ViewGroup) listView.getParent().getParent()).addView(view);
        listView.setEmptyView(view);
    }

    //显示文字，并在文字开头放置img图标
    public static void setEmptyViewTextAndImg(Context context, ListView listView,
                                              String content, int imgId) {
        View empty = View.inflate(context, R.layout.layout_empty_textview,
                null);

        TextView tv_empty = (TextView) empty.findViewById(R.id.tv_empty);
        tv_empty.setText(content);

        // The cast holds only while tv_empty's parent in layout_empty_textview is a LinearLayout;
        // the 120 dp top margin is converted to pixels for the screen density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_empty.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(context, 120);
        tv_empty.setLayoutParams(layoutParams);

        Drawable drawable = context.getResources().getDrawable(imgId);
        // setCompoundDrawables draws the drawable at its own bounds, so they are set to its
        // minimum size here; with no bounds set the icon would have zero size beside the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());


        tv_empty.setCompoundDrawables(drawable, null, null, null);

        ((ViewGroup) listView.getParent().getParent()).addView(empty);
        listView.setEmptyView(empty);
    }

    public static void setEmptyTagView(Context context, ListView listView, int imgId, String tip, String textViewTwo, View.OnClickListener listener) {
        View empty = View.inflate(context, R.layout.layout_empty_tag,
                null);
        ImageView iv_img =  (ImageView) empty.findViewById(R.id.iv_img);
        iv_img.setImageResource(imgId);
        TextView tv_tip = (TextView) empty.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        TextView tv_tip_two = (TextView) empty.findViewById(R.id.tv_tip_two);
        tv_tip_two.setText(textViewTwo);
        if (listener != null) {
            tv_tip_two.setOnClickListener(listener);
            SpannableStringBuilder builder = new SpannableStringBuilder(textViewTwo);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_red));
            // The first four characters are colored red, so when a listener is given textViewTwo
            // must be at least four characters long or setSpan throws.
            builder.setSpan(foregroundColorSpan,0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tip_two.setText(builder);
        }

        ((ViewGroup)listView.getParent()).addView(empty, 1);
        listView.setEmptyView(empty);
    }

}
