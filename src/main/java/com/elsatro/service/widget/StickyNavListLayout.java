/*
 * A sticky-navigation layout from the library, with one added method that moves the header fully
 * out of view at once.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alrovo.library.StickyNavLayout;

/**
 * 内容为列表(下拉刷新框 + ListView)的吸顶布局，子 View 的 id 与 StickyNavLayout 相同。
 * 额外提供 hiddenHear()：立即把顶部视图滑走，让筛选栏停在顶部(弹出筛选窗口前调用)。
 */
public class StickyNavListLayout extends StickyNavLayout {

    public StickyNavListLayout(Context context) {
        super(context);
    }

    public StickyNavListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 隐藏顶部视图。不做动画，调用返回时导航栏已在最终位置，之后弹出的窗口才能对齐。
     */
    public void hiddenHear() {
        // A running fling would keep moving the scroll after scrollTo, so it is stopped first.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, getMaxScroll());
    }
}
