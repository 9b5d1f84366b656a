/*
 * Detects long press itself in dispatchTouchEvent, using a delayed Runnable that is cancelled by
 * finger-up or by movement past the touch slop. When the Runnable fires, startDrag snapshots the
 * row into a bitmap, hides the row and sets mDragging. From then on every event goes to
 * handleDragEvent instead of the ListView, and dispatchDraw paints the bitmap at the finger. On
 * release, stopDrag clears the drag state before the listener receives the two positions.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 长按拖动排序的 ListView，高度随内容撑开(放在可滚动的父布局或两级列表里使用)。
 * 长按某一行后，该行里 id 为 setDragImageSourceId 指定的 View(找不到时用整行)的图像跟随手指移动，
 * 松手时按手指所在的行算出目标位置，位置变了就回调 DragItemChangeListener.onDragItemChange(原位置, 目标位置)，
 * 由调用方调整数据并刷新适配器。
 */
public class DragListView extends ListView {

    private int mDragImageSourceId = View.NO_ID;
    private DragItemChangeListener mDragItemChangeListener;

    /**
     * Movement beyond this many pixels cancels a pending long press.
     */
    private final int mTouchSlop;
    private final Paint mDragPaint = new Paint();
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;

    private boolean mDragging;
    private int mDragSrcPosition = INVALID_POSITION;
    private View mDragRow;
    private Bitmap mDragBitmap;
    /**
     * A fixed x in list coordinates, so the image moves only vertically.
     */
    private int mDragBitmapLeft;
    /** 手指到拖动图像上边缘的距离 */
    private int mDragOffsetY;
    private float mLastY;

    private final Runnable mLongPressTask = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Alpha 200 out of 255 makes the dragged image slightly see-through.
        mDragPaint.setAlpha(200);
    }

    /**
     * 每行里作为拖动图像的 View 的 id
     */
    public void setDragImageSourceId(int id) {
        this.mDragImageSourceId = id;
    }

    public void setDragItemChangeListener(DragItemChangeListener listener) {
        this.mDragItemChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST the list
        // measures every row and takes the full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragging) {
            handleDragEvent(ev);
            // Returning true keeps the gesture coming here while the ListView sees none of it.
            return true;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition gives INVALID_POSITION on empty space, so no long press is armed
                // there.
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                removeCallbacks(mLongPressTask);
                if (mDownPosition != INVALID_POSITION) {
                    postDelayed(mLongPressTask, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPressTask);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressTask);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        // Converts the adapter position to a child index; the row is null if it is no longer on
        // screen.
        View row = getChildAt(mDownPosition - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        // Falls back to the whole row when the id is unset or missing, or its view is not laid
        // out.
        View source = mDragImageSourceId == View.NO_ID ? null : row.findViewById(mDragImageSourceId);
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            source = row;
        }
        // 拖动图像在列表中的位置
        int left = row.getLeft();
        int top = row.getTop();
        // Adds each ancestor's offset up to the row, so the snapshot sits exactly over the source.
        for (View v = source; v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        mDragBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(mDragBitmap));
        mDragBitmapLeft = left;
        // For example, a press at y 250 on a source whose top is at 220 gives 30, so the image is
        // drawn at finger y minus 30 and does not jump.
        mDragOffsetY = (int) mDownY - top;
        mLastY = mDownY;
        mDragSrcPosition = mDownPosition;
        mDragRow = row;
        mDragging = true;

        // 之前按下的事件交给列表处理的部分全部取消，之后的事件只用来拖动
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        // Sent through super because this class's override would route it to handleDragEvent now
        // that mDragging is set; it clears the list's pressed and scrolling state.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // INVISIBLE keeps the row's space, so the other rows do not shift while dragging.
        row.setVisibility(View.INVISIBLE);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
    }

    private void handleDragEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getY();
                // The target is read before stopDrag, and src is kept because stopDrag resets
                // mDragSrcPosition.
                int target = getTargetPosition((int) mLastY);
                int src = mDragSrcPosition;
                // The row is visible again and the bitmap released before the callback, so the
                // listener can change the data freely.
                stopDrag();
                if (target != INVALID_POSITION && target != src && mDragItemChangeListener != null) {
                    mDragItemChangeListener.onDragItemChange(src, target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
    }

    /**
     * 手指所在的行；在第一行之上算第一行，在最后一行之下算最后一行
     */
    private int getTargetPosition(int y) {
        // For example, first visible position 5 and child bottoms 100, 200 and 300: y 150 gives 6,
        // and y 350 gives 7.
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (y < child.getBottom()) {
                return first + i;
            }
        }
        return first + count - 1;
    }

    private void stopDrag() {
        mDragging = false;
        if (mDragRow != null) {
            mDragRow.setVisibility(View.VISIBLE);
            mDragRow = null;
        }
        if (mDragBitmap != null) {
            // Freed at once; the next drag creates a new bitmap.
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragSrcPosition = INVALID_POSITION;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the image sits on top of every row.
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mDragBitmapLeft, mLastY - mDragOffsetY, mDragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otherwise a pending long press or an active drag would outlive the view, leaving the row
        // hidden and the bitmap held.
        removeCallbacks(mLongPressTask);
        if (mDragging) {
            stopDrag();
        }
        super.onDetachedFromWindow();
    }
}
