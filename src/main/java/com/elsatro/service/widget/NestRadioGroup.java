/*
 * ViewGroup routes each addView overload into the three-argument addView, so every subtree added
 * to the group is walked once and its RadioButtons get the shared mChildListener. A button that
 * turns on passes its id to setCheckedId, which finds the previously checked button with
 * findViewById, unchecks it and then notifies the listener. mCheckedId is the one state these
 * steps share.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以嵌套布局的单选组：RadioButton 可以直接放在组里，也可以放在组里的其他布局中
 * (系统 RadioGroup 只管直接子 View)。组里所有 RadioButton 互斥，选中变化时回调 OnCheckedChangeListener。
 */
public class NestRadioGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /** 取消旧按钮的选中时会再次触发 onCheckedChanged，用它跳过 */
    private boolean mProtectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored; only the button that just turned on drives the group.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 布局加载时子布局里的 View 已经先加载好，这里一次把整棵子树里的 RadioButton 收进来
        trackRadioButtons(child);
        super.addView(child, index, params);
    }

    /**
     * Only buttons already in the subtree when it is added are tracked; a button placed into a
     * nested layout later is not linked to the group.
     */
    private void trackRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A button without an id gets its hashCode as its id, because setCheckedId and
                // findViewById identify buttons only by id.
                button.setId(button.hashCode());
            }
            button.setOnCheckedChangeListener(mChildListener);
            // A button already checked in XML becomes the selection; if two are checked, the later
            // one ends up as mCheckedId.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // Selecting the current id again does nothing and fires no callback.
        if (id == mCheckedId) {
            return;
        }
        if (mCheckedId != View.NO_ID) {
            View old = findViewById(mCheckedId);
            if (old instanceof RadioButton) {
                // Unchecking the old button fires mChildListener again; this flag makes that call
                // return at once.
                mProtectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        /**
         * @param group     当前的单选组
         * @param checkedId 新选中的 RadioButton 的 id
         */
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }
}
