/*
 * Keeps one extra view for the current section header outside the list's children and draws it
 * over the rows in dispatchDraw. Each onScroll and each data change runs updatePinnedSection,
 * which finds the nearest header at or above the first visible row, builds a new view when that
 * header changes and sets mTranslateY, the upward shift used while the next header pushes in.
 * dispatchTouchEvent turns a tap on the drawn header into a click on that header row, and other
 * touches go on to the list.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView：适配器实现 PinnedSectionListAdapter，isItemViewTypePinned 为 true 的类型是分组标题。
 * 滚动时当前分组的标题固定画在列表顶部，下一个标题上来时把它推上去。
 * 点按吸顶的标题等同于点击该标题行。
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * 该类型的行是否为吸顶的分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mDelegateScrollListener;
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mTranslateY;
    private boolean mShadowVisible = true;
    private final GradientDrawable mShadowDrawable;
    private final int mShadowHeight;
    private final int mTouchSlop;
    private boolean mPinnedTouched;
    private float mDownX;
    private float mDownY;

    /** 数据变了，吸顶标题要按新数据重新生成 */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinnedView();
            // Clearing first drops a view built from old data. The rebuild is posted so it runs
            // after the list has laid out rows for the new data, because it reads getChildAt and
            // getFirstVisiblePosition.
            post(new Runnable() {
                @Override
                public void run() {
                    updatePinnedSection(getFirstVisiblePosition(), getChildCount());
                    invalidate();
                }
            });
        }

        @Override
        public void onInvalidated() {
            clearPinnedView();
            invalidate();
        }
    };

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Installed through super because setOnScrollListener is overridden to store a caller's
        // listener as mDelegateScrollListener; the internal listener forwards to it before
        // updating the pinned header.
        super.setOnScrollListener(mOnScrollListener);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#33000000"), Color.TRANSPARENT});
        mShadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateScrollListener = listener;
    }

    /**
     * 是否在吸顶标题下方画阴影
     */
    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        // The pinned view was built from the old adapter, so it is dropped before the switch.
        clearPinnedView();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    private void clearPinnedView() {
        mPinnedView = null;
        mPinnedPosition = -1;
        mTranslateY = 0;
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        // Positions are list positions, which include header and footer rows when ListView wraps
        // the adapter. isItemViewTypePinned is asked of the caller's inner adapter, but the view
        // type comes from the outer one.
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(wrapped instanceof PinnedSectionListAdapter)) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        // HeaderViewListAdapter reports a negative view type for header and footer rows, so
        // viewType >= 0 keeps them from being pinned.
        return viewType >= 0 && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(viewType);
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        // Width 0 means there has been no layout yet, and createPinnedView needs the width to
        // measure; in all three cases nothing is pinned.
        if (getAdapter() == null || visibleItemCount == 0 || getWidth() == 0) {
            clearPinnedView();
            return;
        }
        // 当前分组：第一个可见行及其之前最近的标题
        int sectionPosition = -1;
        // With headers at 0 and 5 and row 3 first on screen, the scan back finds section 0.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(i)) {
                sectionPosition = i;
                break;
            }
        }
        View firstChild = getChildAt(0);
        if (sectionPosition < 0
                || (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= getPaddingTop())) {
            // 标题本身完整地在顶部，不需要再画一个
            clearPinnedView();
            return;
        }
        // The pinned view is rebuilt only when the section changes, not on every scroll.
        if (sectionPosition != mPinnedPosition) {
            createPinnedView(sectionPosition);
        }
        // 下一个标题碰到吸顶标题时把它往上推
        mTranslateY = 0;
        int pinnedHeight = mPinnedView.getHeight();
        // Only the first header below the top row matters. With a 40px pinned view and the next
        // header 25px below the top padding, mTranslateY is 25 - 40 = -15, so the pinned view is
        // drawn 15px higher; at 40px or more it stays at 0.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null) {
                    int distance = next.getTop() - getPaddingTop();
                    if (distance < pinnedHeight) {
                        mTranslateY = distance - pinnedHeight;
                    }
                }
                break;
            }
        }
    }

    private void createPinnedView(int position) {
        // The view is requested with a null convertView, so it is separate from the recycled rows
        // and is never added to the list.
        View view = getAdapter().getView(position, null, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A fixed positive height is kept, and MATCH_PARENT or WRAP_CONTENT measures the header at
        // its natural height; the width always matches the list inside its padding.
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laying the view out at 0,0 gives it the getWidth and getHeight that dispatchDraw,
        // hit-testing and the push-up math read.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // It is drawn after super so the pinned header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (mPinnedView == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + mTranslateY;
        int bottom = mPinnedView.getHeight() + (mShadowVisible ? mShadowHeight : 0);
        canvas.save();
        // The clip starts at the top padding, which hides the part pushed above it, and its bottom
        // leaves room for the shadow. With 10px top padding and mTranslateY -15, the view is drawn
        // from y -5, but only y 10 and below shows.
        canvas.clipRect(left, getPaddingTop(), left + mPinnedView.getWidth(), top + bottom);
        canvas.translate(left, top);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                    mPinnedView.getHeight() + mShadowHeight);
            mShadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private boolean isInPinnedView(float x, float y) {
        if (mPinnedView == null) {
            return false;
        }
        int top = getPaddingTop() + mTranslateY;
        // The hit area is the shifted header itself and does not include the shadow.
        return y >= top && y < top + mPinnedView.getHeight()
                && x >= getPaddingLeft() && x < getPaddingLeft() + mPinnedView.getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPinnedTouched = isInPinnedView(x, y);
                mDownX = x;
                mDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving beyond the touch slop turns the press into a scroll, so releasing
                // performs no click.
                if (mPinnedTouched && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                    mPinnedTouched = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPinnedTouched && isInPinnedView(x, y)) {
                    // 点按的是吸顶标题：取消列表对这次按下的处理，改为点击该标题行
                    mPinnedTouched = false;
                    // The list already received the DOWN, so a CANCEL copy clears its pressed
                    // state before the header click; returning true keeps this UP from reaching
                    // the list.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // mPinnedPosition is a list position, which matches the outer adapter's
                    // getItemId and performItemClick.
                    performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
                    return true;
                }
                mPinnedTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPinnedTouched = false;
                break;
        }
        // Every other event, including a DOWN on the pinned header, still reaches the list, so a
        // drag that starts on the header scrolls the list.
        return super.dispatchTouchEvent(ev);
    }
}
