/*
 * A HorizontalScrollView holding one LinearLayout of TextView tabs. currentPosition is the single
 * selection state: updateTabStyles reads it for text color and onDraw reads it for the indicator.
 * Tab clicks and outside calls both go through pageListener.onPageSelected, which checks the
 * position, restyles, scrolls the tab toward the center, redraws and then notifies
 * IPagerTabListener.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滑动的文字标签栏：setTagList 设置标签，当前标签文字变红并在下方画指示线。
 * 点击标签(或直接调用 pageListener.onPageSelected)切换标签，并通过 IPagerTabListener 回调标签文字和位置。
 * 标签总宽度不足一屏时平分宽度。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#9e1f24");
    private static final int COLOR_UNDERLINE = Color.parseColor("#E5E5E5");

    private final LinearLayout tabsContainer;
    private final List<String> tagList = new ArrayList<>();
    private int currentPosition;
    private IPagerTabListener pagerTabListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;

    /**
     * 切换到某个位置的标签；外部也可直接调用它来切换。
     */
    public final PageListener pageListener = new PageListener();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tab row to at least the strip's width; with weight 1 on each
        // tab, leftover space is shared equally when the tabs are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default, and the underline and indicator are painted there, so
        // drawing must be enabled.
        setWillNotDraw(false);
        indicatorHeight = DensityUtil.dip2px(context, 2);
        underlineHeight = 1;
        tabPadding = DensityUtil.dip2px(context, 12);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置标签并选中第一个(不回调监听)
     */
    public void setTagList(List<String> tags) {
        // A null list counts as empty; the tags are copied, so later changes to the caller's list
        // do not affect the tabs.
        tagList.clear();
        if (tags != null) {
            tagList.addAll(tags);
        }
        tabsContainer.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            tabsContainer.addView(createTab(i, tagList.get(i)),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        currentPosition = 0;
        updateTabStyles();
        // Returns to the start so the first tab is visible after a rebuild.
        scrollTo(0, 0);
    }

    private TextView createTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its position when it is created, so tabs must be rebuilt
                // through setTagList whenever the list changes.
                pageListener.onPageSelected(position);
            }
        });
        return tab;
    }

    public void setPagerTabListener(IPagerTabListener listener) {
        this.pagerTabListener = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void scrollToCurrentTab() {
        // A 1080px strip with a 200px tab at left 1500 targets 1500 - 440 = 1060; smoothScrollTo
        // keeps the target inside the scroll range, so tabs near either end stop at the edge.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // 让选中的标签尽量滑到中间
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(COLOR_UNDERLINE);
        // The canvas is in scrolled content coordinates, and tab.getLeft and getRight are taken
        // relative to tabsContainer and used directly as x positions. The gray 1px line spans the
        // whole row, and the indicator bar is drawn over it.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tags there is no tab at currentPosition, so only the gray line is drawn.
        if (tab != null) {
            paint.setColor(COLOR_SELECTED);
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }

    public class PageListener {
        public void onPageSelected(int position) {
            // An out-of-range position, including any call while no tags are set, changes nothing;
            // selecting the current tab again still notifies the listener.
            if (position < 0 || position >= tagList.size()) {
                return;
            }
            currentPosition = position;
            updateTabStyles();
            scrollToCurrentTab();
            invalidate();
            if (pagerTabListener != null) {
                pagerTabListener.onPageSelected(tagList.get(position), position);
            }
        }
    }

    public interface IPagerTabListener {
        /**
         * @param string   选中标签的文字
         * @param position 选中标签的位置
         */
        void onPageSelected(String string, int position);
    }
}
