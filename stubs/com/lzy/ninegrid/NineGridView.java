// Stand-in for NineGridView: shows up to nine images of an adapter in a grid (one big cell for a
// single image, two columns for two or four, else three), loading each through the app-wide
// ImageLoader; a tap on an image goes to the adapter unless clicks are turned off.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.List;

public class NineGridView extends ViewGroup {

    private static final int MAX = 9;
    private static ImageLoader sImageLoader;

    private final int mGap;
    private NineGridViewClickAdapter mAdapter;
    private boolean mIsClick = true;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The gap is fixed at 3dp, and the maximum count and single-image size are fixed in code
        // below; the library's view reads spacing, maximum count, single-image size and ratio from
        // its XML attributes.
        mGap = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public void setIsClick(boolean isClick) {
        mIsClick = isClick;
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        final List<ImageInfo> infos = adapter == null ? null : adapter.getImageInfo();
        // Images past the ninth are dropped without any mark; the library's grid instead overlays
        // a "+N" count on its last cell.
        int n = infos == null ? 0 : Math.min(MAX, infos.size());
        for (int i = 0; i < n; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageInfo info = infos.get(i);
            String url = TextUtils.isEmpty(info.thumbnailUrl) ? info.url : info.thumbnailUrl;
            if (sImageLoader != null) {
                sImageLoader.onDisplayImage(getContext(), iv, url);
            }
            if (mIsClick && adapter.isClick()) {
                final int index = i;
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                    }
                });
            }
            addView(iv);
        }
        requestLayout();
    }

    private int columns(int n) {
        return n == 1 ? 1 : (n == 2 || n == 4) ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int n = getChildCount();
        int height = 0;
        if (n > 0) {
            int cell = cellSize(width, n);
            int rows = (n + columns(n) - 1) / columns(n);
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < n; i++) {
                getChildAt(i).measure(spec, spec);
            }
            height = rows * cell + (rows - 1) * mGap + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private int cellSize(int width, int n) {
        int avail = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // A lone image gets a square two thirds of the width here, rather than the library's
        // configurable single-image size and ratio.
        return n == 1 ? avail * 2 / 3 : (avail - 2 * mGap) / 3;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (n == 0) {
            return;
        }
        int cols = columns(n), cell = cellSize(r - l, n);
        for (int i = 0; i < n; i++) {
            int left = getPaddingLeft() + (i % cols) * (cell + mGap);
            int top = getPaddingTop() + (i / cols) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    /** Loads images for the grid and the preview; set once by the app. */
    public interface ImageLoader {

        void onDisplayImage(Context context, ImageView imageView, String url);

        /** A bitmap already held for url, or null. */
        Bitmap getCacheImage(String url);
    }
}
