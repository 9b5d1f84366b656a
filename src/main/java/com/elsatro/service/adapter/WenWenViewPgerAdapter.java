/*
 * Pager adapter that turns each RequirementBean into a card page. A page shows the creator's
 * avatar and name, the time since creation, the fee with a unit suffix chosen by payFeeType, the
 * title, view and reply counts, and the distance. RecyclingPagerAdapter hands back old pages, and
 * child views are found through a per-page SparseArray cache stored as the page's tag. When a
 * click listener has been set before a page is bound, tapping the page reports its bean and
 * position.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;

import java.util.Date;
import java.util.List;

import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;

public class WenWenViewPgerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<RequirementBean> mList;
    private int size;
    private ImageOnItemClickListener  mImageOnClickListener;

    public WenWenViewPgerAdapter(Context context, List<RequirementBean> list) {
        this.context = context;
        this.mList = list;
        // The list must not be null here, since its size is read at once.
        size = mList.size();
    }
    public void setImageOnItemClickListener(ImageOnItemClickListener imageClickListener) {
        mImageOnClickListener = imageClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_found_item, null);
        }
        final ImageView civ_img = getViewById(convertView, R.id.civ_img);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_count_down = getViewById(convertView, R.id.tv_count_down);
        TextView tv_price = getViewById(convertView, R.id.tv_price);
        TextView viewById = getViewById(convertView, R.id.tv_title_item);
        TextView tv_content = getViewById(convertView, R.id.tv_content);
        TextView tv_scan = getViewById(convertView, R.id.tv_scan);
        TextView tv_distance = getViewById(convertView, R.id.tv_distance);

        final RequirementBean bean = mList.get(position);

        // An empty avatar still goes through displayImage, with an empty string.
        if (!TextUtils.isEmpty(bean.createUser.avatar)) {
            ImageUtil.displayImage(context, bean.createUser.avatar, civ_img);
        } else {
            ImageUtil.displayImage(context, "", civ_img);
        }
        tv_name.setText(bean.createUser.nickName);

        // The current time is converted from milliseconds to seconds before being passed along
        // with createTime.
        tv_count_down.setText(DateUtil.getTimeElapse(bean.createTime, (new Date()).getTime() / 1000));
        // payFeeType 1 gets one unit suffix, and any other value gets the other.
        if (bean.payFeeType == 1) {
            tv_price.setText(bean.fee + "点");
        } else {
            tv_price.setText(bean.fee + "元");
        }
        tv_content.setText(bean.title);
        tv_scan.setText(bean.viewCount + " 浏览 · " + bean.replyCount + " 回答");
        tv_distance.setText(bean.getDistance());

        // A listener is attached only if one was set when this page was bound; pages bound earlier
        // get it on their next bind.
        if (mImageOnClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view argument is always null; callers get only the bean and position.
                    mImageOnClickListener.onImageItemClick(null, bean, position);
                }
            });
        }
        return convertView;
    }


    @Override
    public int getCount() {
        // A null list gives no pages.
        return mList == null ? 0 : mList.size();
    }

    /**
     * A temporary auxiliary layer that simplifies the code
     */
    protected <T extends View> T getViewById(View view, int id) {

        // The page's tag is taken over by this cache, so no other code may store its own tag on
        // the page. The first lookup of an id calls findViewById and stores the result, and later
        // lookups return the stored view. The caller's expected type must match the real view,
        // because the cast is unchecked.
        @SuppressWarnings("unchecked")
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public interface ImageOnItemClickListener {
        void onImageItemClick(View view, RequirementBean bean, int position);
    }
}
