/*
 * Shows TagBean labels as check buttons whose checked state comes from each bean, all given one
 * height computed in the constructor. The constructor finds the label with the most characters and
 * measures its pixel width at 12sp. It divides that width by a quarter of the screen width left
 * after gaps and margins, to estimate how many lines the label takes. The row height is that ratio
 * plus 3.5, times the text height. setWidth can also fix the width of every button.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.elsatro.service.R;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.LogUtils;

import java.math.BigDecimal;
import java.util.List;

public class TagFilterCheckAdapter extends BaseAdapter {

    private Context mContext;
    private List<TagBean> mList;
    private int width;
    private int postion = -1;
    private int height;

    public TagFilterCheckAdapter(Context context, List<TagBean> list) {
        this.mContext = context;
        this.mList = list;
        // With an empty list no measuring happens and height stays 0.
        if (mList.isEmpty()) {
            return;
        }
        // find the longest tag
        int maxLength = mList.get(0).tag.length();
        int longestIndex= 0;
        for (int k = 1; k < mList.size(); k ++) {
            // Strictly greater, so the first of several equally long labels wins; length counts
            // characters, not pixels.
            if (mList.get(k).tag.length() > maxLength) {
                maxLength = mList.get(k).tag.length();
                longestIndex = k;
            }
        }

        // Screen width minus three 8dp gaps and two 15dp margins, split into four columns.
        // Example: 1080 px at density 3 gives (1080 - 72 - 90) / 4 = 229.
        int maxWidth = (DensityUtil.getWidth(mContext) - DensityUtil.dip2px(mContext,8) * 3 - DensityUtil.dip2px(mContext, 15) * 2)/4;

        int w = getCharacterWidth(mList.get(longestIndex).tag, DensityUtil.sp2px(mContext,12));

        Paint pFont = new Paint();
        pFont.setTextSize(DensityUtil.sp2px(mContext,12));
        Rect rect = new Rect();
        pFont.getTextBounds(mList.get(longestIndex).tag, 0, mList.get(longestIndex).tag.length(), rect);
        int strwid = rect.width();
        int strhei = rect.height();
        // Ratio rounded half-up to 2 decimals; w = 300 and maxWidth = 229 give 1.31.
        double s = div(w,maxWidth,2);
        LogUtils.info("devtag","w"+ w+"iw"+maxWidth);
        LogUtils.info("devtag","s"+s+"i"+longestIndex);
        // Example: s = 1.31 and a text height of 30 px give (1.31 + 3.5) * 30 = 144.3, truncated
        // to 144.
        height = (int)((s + 3.5) * strhei);
    }

    /**
     * Divides through BigDecimal and rounds half-up to scale decimals; a zero divisor makes
     * BigDecimal.divide throw ArithmeticException.
     */
    public double div(double d1, double d2, int scale) {
        if (scale < 0) {
            try {
                throw new IllegalAccessException("精确度不能小于0");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        BigDecimal b1 = new BigDecimal(Double.valueOf(d1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(d2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns the measured advance width truncated to int, or 0 for a null or empty string.
     */
    public int getCharacterWidth(String text, float textsize) {
        if(text == null || "".equals(text)){
            return 0;
        }
        int w = 0;
        Paint paint = new Paint();
        paint.setTextSize(textsize);
        w = (int) paint.measureText(text);
        return w;
    }

    public void setWidth(int widthPixels) {
        this.width = widthPixels;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TagBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder ho;//万能的ViewHolder
        if (convertView == null) {
            //加载布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, null);
            ho =new ViewHolder();
            ho.tagBtn = (CheckBox) convertView.findViewById(R.id.tag_btn);
            //设置标记
            convertView.setTag(ho);
        } else {
            //取出标记
            ho = (ViewHolder) convertView.getTag();
        }
        TagBean itemData = getItem(position);
        ho.tagBtn.setText(itemData.tag);
        // The checked state is read from the bean, so a toggle only persists if the bean is
        // updated and the list redrawn.
        ho.tagBtn.setChecked(itemData.isChecked);

        if (width > 0) {
            ho.tagBtn.setWidth(width);
        }

            // Every row gets the same height so buttons in a row line up, whatever their own label
            // length.
            ho.tagBtn.setHeight(height);



        return convertView;
    }

    static class ViewHolder {
        CheckBox tagBtn;
    }

}
