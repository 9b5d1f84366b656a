/*
 * Sizes tag cells for a four-column grid. The constructor finds the tag with the most characters,
 * measures its pixel width at 12sp, and expresses that width as a multiple of one column's width.
 * From this it derives one row height in pixels. makeView then applies that single height to every
 * tag row. The constructor needs a non-empty list with non-null tags, since it reads element 0 and
 * each tag's length.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.LogUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 功能：营销标签的子适配器
 */

public class ServiceTagChildAdapter extends HBSBaseAdapter<TagBean> {
    /**
     * The height in pixels is computed once in the constructor; later changes to the list do not
     * recompute it.
     */
    private int height = 0;
    private GridView gvv;

    public ServiceTagChildAdapter(Context mContext, List<TagBean> mList) {
        super(mContext, mList);
        // Longest is measured by character count, not pixel width. Only a strictly longer tag
        // replaces the current one, so a tie keeps the earliest index.
        int maxD = mList.get(0).tag.length();
        int j = 0;
        for (int i = 1; i < mList.size(); i++) {
            if (mList.get(i).tag.length() > maxD) {
                maxD = mList.get(i).tag.length();
                j = i;
            }
        }
        //iw内容的宽度
        int iw = (DensityUtil.getWidth(mContext) - DensityUtil.dip2px(mContext, 8) * 3 - DensityUtil.dip2px(mContext, 15) * 2) / 4;
        //最大内容宽度
        int w = getCharacterWidth(mList.get(j).tag, DensityUtil.sp2px(mContext, 12));
        // 获取宽度
        Paint pFont = new Paint();
        // The same 12sp size used for the width measurement is used again to get the text's
        // vertical bounds.
        pFont.setTextSize(DensityUtil.sp2px(mContext, 12));
        Rect rect = new Rect();
        pFont.getTextBounds(mList.get(j).tag, 0, mList.get(j).tag.length(), rect);
        rect.width();
        // strhei is the pixel height of the longest tag's glyph bounds and serves as the unit for
        // the row height.
        int strhei = rect.height();

        // s is the longest tag's width divided by iw, rounded half-up to two decimals. iw is one
        // of four columns after removing three 8dp gaps and two 15dp side margins from the screen
        // width. For example, w 250 and iw 300 give 0.83.
        double s = div(w, iw, 2);
        LogUtils.info("tagsize", "w" + w + "iw" + iw);
        LogUtils.info("tagsize", "s" + s + "i" + j);
        // For example, strhei 30 and s 0.83 give 30 × 4.33 = 129.9, truncated to 129 px.
        height = (int) (strhei * (3.5 + s));
    }


    /**
     * Divides through BigDecimal at the given scale with half-up rounding; div(250, 300, 2)
     * returns 0.83. A negative scale only prints a stack trace, and the division still runs. A v2
     * of 0 makes divide throw ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {
        if (scale < 0) {
            try {
                throw new IllegalAccessException("精确度不能小于0");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取指定文字的长度
     *
     * @param text 指定的文字
     * @param size 指定的文字大小
     * @return int 字符长度
     */
    public int getCharacterWidth(String text, float size) {
        // Null or empty text measures 0 without creating a Paint.
        if (null == text || "".equals(text)) return 0;
        int width = 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        float text_width = paint.measureText(text);// 得到总体长度
        // The float width from measureText is truncated toward zero; for example, 83.7 becomes 83.
        width = (int) text_width;
        return width;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored.
        View view = mInflater.inflate(R.layout.view_child_tag_item, null);
        TextView tv_tag_name = (TextView) view.findViewById(R.id.tv_tag_name);
        TagBean bean = getItem(position);
        tv_tag_name.setText(bean.tag);
        // The cast requires tv_tag_name to sit inside a LinearLayout in view_child_tag_item. Every
        // tag row receives the same precomputed height.
        LinearLayout.LayoutParams LayoutParams1 = (LinearLayout.LayoutParams) tv_tag_name.getLayoutParams();
        LayoutParams1.height = height;
        tv_tag_name.setLayoutParams(LayoutParams1);
        return view;
    }
}
