/*
 * Vertical LinearLayout that scrolls its own content by up to getMaxScroll() pixels, sliding the
 * top view away before vertical gestures go to the list inside the content view. Measuring gives
 * the top view its natural height and sizes the content to fill the space below the nav, so the
 * children are taller than the layout and scrolling reveals the rest. onInterceptTouchEvent uses
 * the gesture direction, the current scrollY and whether the inner list is at its top to decide
 * when to take over. onTouchEvent then drags and flings, and every position passes through
 * scrollTo, which clamps it to 0..getMaxScroll().
 */
package com.alrovo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 吸顶布局：纵向排列 顶部视图(id_stickynavlayout_topview)、导航栏(id_stickynavlayout_indicator)、
 * 内容(id_stickynavlayout_viewpager)。向上滑动先把顶部视图滑走，导航栏停在顶部(距顶部 stickOffset)，
 * 之后滑动交给内容里的列表(id_stickynavlayout_innerscrollview)；列表回到顶部后再下拉，顶部视图重新出现。
 * isStickNav 为 false 时导航栏也跟着滑走。
 */
public class StickyNavLayout extends LinearLayout {

    protected View mTop;
    protected View mNav;
    protected View mContent;
    /** 顶部视图的高度(含上下外边距) */
    protected int mTopViewHeight;
    protected OverScroller mScroller;

    private boolean isStickNav;
    private int stickOffset;

    /**
     * Obtained lazily in onTouchEvent and recycled on UP or CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mLastX;
    private float mLastY;
    /**
     * Set once this layout has claimed a vertical drag, either in intercept or in onTouchEvent.
     */
    private boolean mDragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickNavLayout);
        isStickNav = a.getBoolean(R.styleable.StickNavLayout_isStickNav, true);
        stickOffset = a.getDimensionPixelSize(R.styleable.StickNavLayout_stickOffset, 0);
        a.recycle();
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are found by id after inflation; any may be missing, which the null checks
        // below allow.
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mNav = findViewById(R.id.id_stickynavlayout_indicator);
        mContent = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures every child first; the top view and content are then measured
        // again below, and those sizes are the ones used in layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // 顶部视图按内容的真实高度量，不受本布局高度的限制
        mTopViewHeight = 0;
        if (mTop != null && mTop.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) mTop.getLayoutParams();
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // UNSPECIFIED height lets a wrap_content top view report its full height even when
                // taller than this layout.
                mTop.measure(getChildMeasureSpec(widthMeasureSpec,
                        horizontalPadding + lp.leftMargin + lp.rightMargin, lp.width),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            mTopViewHeight = mTop.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // 内容的高度 = 本布局可见高度 - 吸顶后仍可见的部分(导航栏 + stickOffset)
        if (mContent != null && mContent.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
            // Example: 1800 px available, nav 120, offset 100 gives content 1580, so at full
            // scroll the nav sits at the offset and the content fills the rest.
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                    - lp.topMargin - lp.bottomMargin;
            if (isStickNav) {
                height -= getNavHeight() + stickOffset;
            }
            mContent.measure(getChildMeasureSpec(widthMeasureSpec,
                    horizontalPadding + lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 顶部高度变小后，已滑动的距离不能超过新的最大值
        scrollTo(0, getScrollY());
    }

    /**
     * 顶部视图内容变化(图片、列表数据加载完)后调用，重新计算顶部高度与可滑动的范围
     */
    public void updateTopViews() {
        requestLayout();
        // Runs after the layout pass that requestLayout triggers, so the clamp uses the new top
        // height.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, getScrollY());
            }
        });
    }

    private int getNavHeight() {
        if (mNav == null || mNav.getVisibility() == GONE) {
            return 0;
        }
        LayoutParams lp = (LayoutParams) mNav.getLayoutParams();
        return mNav.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * 最多能向上滑动的距离
     */
    protected int getMaxScroll() {
        // Sticky keeps stickOffset pixels of the top view; non-sticky also scrolls the nav off.
        // Example: top 600, offset 100 gives 500; non-sticky with nav 120 gives 720. A negative
        // result becomes 0.
        int max = isStickNav ? mTopViewHeight - stickOffset : mTopViewHeight + getNavHeight();
        return Math.max(0, max);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger catches the content.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = x;
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                float dx = x - mLastX;
                // Only a mostly vertical move past the touch slop counts, so horizontal swipes
                // still reach a ViewPager inside.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    int scrollY = getScrollY();
                    // 上滑且顶部没有完全隐藏，或下滑且顶部没有完全显示、内部列表已在最顶端：由本布局处理
                    if ((dy < 0 && scrollY < getMaxScroll())
                            || (dy > 0 && scrollY > 0 && !innerCanScrollUp())) {
                        mDragging = true;
                        // Reset so the first scroll step in onTouchEvent does not include the slop
                        // distance.
                        mLastY = y;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning false lets children keep the gesture, DOWN included, until a move above is
        // claimed.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // The tracker only sees events that reach this method, so after an intercept it starts
            // at the first claimed move.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                // DOWN arrives here only when no child took it; returning true keeps the rest of
                // the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A finger moving up gives negative dy and increases scrollY; scrollBy goes
                    // through the clamped scrollTo.
                    scrollBy(0, (int) -dy);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in px per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        // Negated because an upward fling has negative velocity but must increase
                        // scrollY.
                        fling(-velocityY);
                    }
                }
                mDragging = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void fling(int velocityY) {
        // Bounded to 0..getMaxScroll(); computeScroll then moves the layout frame by frame.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, getMaxScroll());
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every position, from drags, flings and layout, is clamped here to 0..getMaxScroll().
        if (y < 0) {
            y = 0;
        }
        int max = getMaxScroll();
        if (y > max) {
            y = max;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // True while the fling runs; each frame applies the new position and invalidates to get
        // the next call.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 内容里当前可见的列表能否继续向下拉(即没有到顶)
     */
    private boolean innerCanScrollUp() {
        View inner = findInnerScrollView();
        // canScrollVertically(-1) is true when the list can still move toward its top, so a
        // downward drag belongs to it; a missing list counts as at the top.
        return inner != null && inner.canScrollVertically(-1);
    }

    private View findInnerScrollView() {
        if (mContent == null) {
            return null;
        }
        if (mContent instanceof ViewPager) {
            // ViewPager 的子 View 是各页，取当前显示的那一页
            ViewPager pager = (ViewPager) mContent;
            // Pages sit side by side in the pager's scroll space, so the page whose horizontal
            // span contains scrollX is the one on screen.
            int scrollX = pager.getScrollX();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() <= scrollX && page.getRight() > scrollX) {
                    View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
                    // Falls back to the page itself when it has no view with the inner id.
                    return inner != null ? inner : page;
                }
            }
            // When no page matches, for example before pages are added, the list counts as at the
            // top.
            return null;
        }
        View inner = mContent.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Without a ViewPager the content view, or the inner list inside it, is checked.
        return inner != null ? inner : mContent;
    }
}
