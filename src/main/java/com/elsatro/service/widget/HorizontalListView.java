/*
 * Lays out every adapter item side by side in one row and scrolls that row by the view's own
 * scroll offset, which stays within 0..mMaxScrollX. All touches feed a GestureDetector: drags call
 * scrollBy, flings start mScroller, which computeScroll replays frame by frame, and taps are
 * hit-tested against the children. mMaxScrollX is set only in onLayout, so the row cannot scroll
 * before the first layout.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列、可左右滑动的列表。适配器的每一项从左到右排成一行，手指拖动或快速滑动来滚动，
 * 点按某一项回调 OnItemClickListener。项数不多(如收藏条)，所有项一次性创建，不做复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private int mMaxScrollX;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stopping a running fling on touch-down lets the finger catch the row where it is.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 横向拖动时不让外层的纵向滚动布局抢走事件
            if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so a finger moving left gives a
            // positive value and raises scrollX; scrollBy ends in the clamping scrollTo below.
            scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated for the same reason: a leftward fling must raise scrollX.
            // invalidate starts the computeScroll loop, which continues until the scroller
            // finishes.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Child bounds are in unscrolled content coordinates, so the scroll offset is added:
            // with scrollX 300, a tap at x 50 tests content x 350.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    // The child index is the adapter position because resetViews adds one child
                    // per item, in adapter order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        resetViews();
    }

    /**
     * Items are created with a null convertView and added via addViewInLayout, which skips a
     * layout request for each child; the one requestLayout at the end covers them all. onMeasure
     * reads each child's LayoutParams, so a child without any gets WRAP_CONTENT defaults.
     */
    private void resetViews() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Aligns the child with the left padding; scrollTo clamps the offset, so items near the
        // end may not reach the edge. An out-of-range position gives a null child and is ignored.
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(child.getLeft() - getPaddingLeft(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // WRAP_CONTENT and MATCH_PARENT widths both measure the child at its natural width; a
            // row wider than the view is what makes it scroll.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            // For an EXACTLY 100px height with 10px top and bottom padding: a fixed height stays
            // fixed, MATCH_PARENT gets exactly 80, and anything else is capped at 80. Under an
            // UNSPECIFIED parent the child chooses its own height.
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding), MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding), MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Asks for the whole row: five 200px children plus 10px padding on each side request
        // 1020px, and resolveSize limits that to what the parent allows.
        int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // With that 1020px row in a 600px view, mMaxScrollX is 420; a row narrower than the view
        // gives 0. Re-applying the current offset re-clamps it after the row shrinks.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy, the fling and setSelection all end here, so the offset never leaves
        // 0..mMaxScrollX and the vertical offset stays 0.
        super.scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 所有触摸都由本控件处理：拖动、快速滑动和点按
        mGestureDetector.onTouchEvent(ev);
        // Children are never dispatched touch events, so their own click listeners do not fire;
        // taps reach callers only through onSingleTapUp.
        return true;
    }
}
