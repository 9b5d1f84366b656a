/*
 * Draws the image into an offscreen layer, erases everything outside the circle with a CLEAR paint
 * and an even-odd path, then composites the layer back. The path is built in onSizeChanged and
 * only read in onDraw.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形 ImageView(头像)：图片按 scaleType 正常绘制后，把内切圆以外的部分清掉。
 * 圆以控件内容区(去掉 padding)的中心为圆心，短边的一半为半径。
 */
public class CircleImageView extends ImageView {

    private final Paint mClearPaint;
    private final Path mOutsidePath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // For example, 100 by 80 with no padding gives radius 40, centered at (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        mOutsidePath.reset();
        // 整个控件的矩形加上圆，奇偶填充后填充的是矩形里圆以外的部分
        mOutsidePath.addRect(0, 0, w, h, Path.Direction.CW);
        mOutsidePath.addCircle(getPaddingLeft() + contentWidth / 2f,
                getPaddingTop() + contentHeight / 2f, radius, Path.Direction.CW);
        mOutsidePath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable or a size, the image step is skipped; View draws the background
        // separately.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The layer limits CLEAR to the image pixels; without it, the erase would cut through to
        // whatever lies below.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(mOutsidePath, mClearPaint);
        canvas.restoreToCount(saveCount);
    }
}
