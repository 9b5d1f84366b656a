/*
 * Image view that, when zoomable, draws its image through a matrix built from two parts.
 * mBaseMatrix fits and centers the image, mSuppMatrix holds the user's zoom and pan, and
 * applyMatrix combines them into mDrawMatrix. Pinch and double tap change the zoom, kept between
 * 1x and MAX_SCALE relative to the fitted size, and drags pan only while zoomed in. A new drawable
 * resets the zoom and a size change refits the base. When not zoomable it uses FIT_CENTER and
 * plain ImageView touch handling.
 */
package cn.zensaro.android.uikit.chatting.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动；zoomable为false时就是普通图片
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    private final boolean mZoomable;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(boolean zoomable, Context context) {
        super(context);
        mZoomable = zoomable;
        setScaleType(zoomable ? ScaleType.MATRIX : ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (scale * factor > MAX_SCALE) {
                    // Clamps the step so the result lands on the limit: at scale 2.5 a factor of
                    // 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2.
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers still.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 returns to fit, otherwise it zooms 2x around the
                // tapped point.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1f) {
                    return false;
                }
                // dx and dy are the distance scrolled since the last event, opposite to the
                // finger's motion, so they are negated to make the image follow the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // The user matrix's X scale alone gives the zoom relative to fit, since that matrix is
        // only scaled uniformly and translated.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** 图片居中并完整显示 */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Skipped until there is a drawable with a real size and the view has been laid out;
        // onSizeChanged calls it again once the view has a size.
        if (!mZoomable || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: view 1080x1920, image 2000x1000 gives min(0.54, 1.92) = 0.54, so the image
        // becomes 1080x540 and is moved down (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) d.getIntrinsicWidth(),
                getHeight() / (float) d.getIntrinsicHeight());
        mBaseMatrix.reset();
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the base, so zoom focus and pan are in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomable) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        boolean handled = mGestureDetector.onTouchEvent(event);
        // 放大时不让ViewPager翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Returning true while zoomed or with several fingers keeps the rest of the gesture coming
        // to this view.
        return handled || getScale() > 1f || event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
