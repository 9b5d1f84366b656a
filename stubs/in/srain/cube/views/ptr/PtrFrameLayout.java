// Stand-in for ultra-ptr's PtrFrameLayout (load-more fork): a container around one content view. Pulling
// the content down past the header's height starts onRefreshBegin, pulling it up past the footer's
// height starts onLoadMoreBegin (when the handler is a PtrHandler2); refreshComplete() closes either.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class PtrFrameLayout extends ViewGroup {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mIndicatorHeight;
    private final int mTouchSlop;
    private PtrHandler mHandler;
    private ViewPager mViewPager;
    private int mState = IDLE;
    private boolean mAutoRefresh;
    private float mOffset;          // > 0: pulled down, < 0: pulled up
    private int mDrag;              // 1: pulling down, -1: pulling up, 0: not pulling
    private boolean mHorizontal;    // this gesture went sideways first (left to the ViewPager)
    private float mDownX, mDownY, mLastY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Refresh and load-more trigger at exactly this 50 dp indicator height, whereas ultra-ptr
        // by default triggers at 1.2 times the header's height.
        mIndicatorHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = indicator(context);
        mFooter = indicator(context);
        addView(mHeader);
        addView(mFooter);
        updateText();
    }

    private static TextView indicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        return tv;
    }

    public void setPtrHandler(PtrHandler handler) {
        mHandler = handler;
    }

    /** A sideways drag that starts over the pager is left to it instead of being taken as a pull. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /** Shows the header and starts onRefreshBegin at once, without a pull. */
    public void autoRefresh() {
        if (mState != IDLE) {
            return;
        }
        mState = REFRESHING;
        mAutoRefresh = true;
        setOffset(mIndicatorHeight);
        if (mHandler != null) {
            mHandler.onRefreshBegin(this);
        }
    }

    /** True from autoRefresh() until refreshComplete(). */
    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    /** Ends a refresh or a load-more and puts the content back. */
    public void refreshComplete() {
        // Closes at once whenever called, whereas ultra-ptr keeps a refresh shown for at least its
        // minimum loading time (500 ms by default) before closing.
        mState = IDLE;
        mAutoRefresh = false;
        setOffset(0);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    /**
     * Moves every child by translation with no animation, so autoRefresh, release and
     * refreshComplete jump straight into place, whereas ultra-ptr scrolls its header and content
     * with a Scroller animation.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        updateText();
    }

    private void updateText() {
        boolean past = Math.abs(mOffset) >= mIndicatorHeight;
        mHeader.setText(mState == REFRESHING ? "正在刷新..." : past ? "释放立即刷新" : "下拉刷新");
        mFooter.setText(mState == LOADING ? "正在加载..." : past ? "释放立即加载" : "上拉加载更多");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContent();
        if (!isEnabled() || content == null || mHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = mLastY = e.getY();
                mDrag = 0;
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
                if (mDrag == 0 && !mHorizontal && mState == IDLE) {
                    if (mViewPager != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mHorizontal = true;
                    } else if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && mHandler.checkCanDoRefresh(this, content, mHeader)) {
                            mDrag = 1;
                        } else if (dy < 0 && mHandler instanceof PtrHandler2
                                && ((PtrHandler2) mHandler).checkCanDoLoadMore(this, content, mFooter)) {
                            mDrag = -1;
                        }
                        if (mDrag != 0) {
                            mLastY = e.getY();
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                }
                if (mDrag != 0) {
                    // Halving the finger's travel gives a resistance of 2, so a 100 px move shifts
                    // the content 50 px, whereas ultra-ptr's default resistance is 1.7 (about 59
                    // px for the same move).
                    float offset = mOffset + (e.getY() - mLastY) / 2;
                    mLastY = e.getY();
                    setOffset(mDrag > 0 ? Math.max(0, offset) : Math.min(0, offset));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    int drag = mDrag;
                    mDrag = 0;
                    release(drag);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release(int drag) {
        if (drag > 0 && mOffset >= mIndicatorHeight) {
            mState = REFRESHING;
            setOffset(mIndicatorHeight);
            mHandler.onRefreshBegin(this);
        } else if (drag < 0 && -mOffset >= mIndicatorHeight) {
            mState = LOADING;
            setOffset(-mIndicatorHeight);
            ((PtrHandler2) mHandler).onLoadMoreBegin(this);
        } else {
            setOffset(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int w = 0, h = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            w = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            h = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int indicatorWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int indicatorHeight = MeasureSpec.makeMeasureSpec(mIndicatorHeight, MeasureSpec.EXACTLY);
        mHeader.measure(indicatorWidth, indicatorHeight);
        mFooter.measure(indicatorWidth, indicatorHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop(), bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin, ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        mHeader.layout(left, top - mIndicatorHeight, left + mHeader.getMeasuredWidth(), top);
        mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mIndicatorHeight);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
