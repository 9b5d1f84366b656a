// Stand-in for the tag cloud's TagBaseAdapter: one checkable tag per string, the one at the chosen
// position (setPostion, -1 for none) shown checked, each of the width set by setWidth when given.
package com.fyales.tagcloud.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/**
 * Each row is a CheckBox, reused when convertView is one; setPostion rebinds every row so only the
 * row at that position is checked (none for -1), and a width is applied only while it is positive,
 * so a recycled tag keeps any width it already had.
 */
public class TagBaseAdapter extends BaseAdapter {

    private static final int CHECKED = 0xFFF25A4A;

    private final Context mContext;
    private final List<String> mList;
    private int mPostion = -1;
    private int mWidth;

    public TagBaseAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setPostion(int position) {
        mPostion = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox tag = convertView instanceof CheckBox ? (CheckBox) convertView : newTag();
        tag.setText(getItem(position));
        tag.setChecked(position == mPostion);
        if (mWidth > 0) {
            tag.setWidth(mWidth);
        }
        return tag;
    }

    private CheckBox newTag() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Its checked state follows setPostion only; a tap does not toggle it.
        CheckBox tag = new CheckBox(mContext) {
            @Override
            public void toggle() {
            }
        };
        tag.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setTextSize(12);
        tag.setPadding((int) (4 * density), (int) (6 * density), (int) (4 * density), (int) (6 * density));
        tag.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.WHITE, 0xFF666666}));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_checked}, shape(CHECKED, CHECKED, density));
        bg.addState(new int[]{}, shape(Color.WHITE, 0xFFCCCCCC, density));
        tag.setBackgroundDrawable(bg);
        return tag;
    }

    private static GradientDrawable shape(int fill, int stroke, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(Math.max(1, (int) density), stroke);
        d.setCornerRadius(4 * density);
        return d;
    }
}
