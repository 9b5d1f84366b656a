// Stand-in for NineGridView's ImagePreviewActivity: pages through the images of the "IMAGE_INFO" list
// (big image, else url) from "CURRENT_ITEM", with an "n/total" indicator; a tap closes it.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity {

    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    private List<ImageInfo> mImageInfo;
    private TextView mIndicator;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageInfo = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        if (mImageInfo == null) {
            mImageInfo = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager);
        mIndicator = new TextView(this);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setTextSize(16);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(pad, pad, pad, pad);
        root.addView(mIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageInfo.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView here, so there is no pinch zoom and no animation; the
                // library's preview shows each image in a zoomable photo view that animates in
                // from, and back out to, the tapped grid cell.
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageInfo info = mImageInfo.get(position);
                NineGridView.ImageLoader loader = NineGridView.getImageLoader();
                if (loader != null) {
                    Bitmap cached = TextUtils.isEmpty(info.thumbnailUrl) ? null : loader.getCacheImage(info.thumbnailUrl);
                    if (cached != null) {
                        iv.setImageBitmap(cached);
                    }
                    loader.onDisplayImage(ImagePreviewActivity.this, iv,
                            TextUtils.isEmpty(info.bigImageUrl) ? info.url : info.bigImageUrl);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);
        pager.setCurrentItem(current);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        mIndicator.setText(mImageInfo.isEmpty() ? "" : (position + 1) + "/" + mImageInfo.size());
    }
}
