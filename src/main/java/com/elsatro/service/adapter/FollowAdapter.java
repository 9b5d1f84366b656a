/*
 * Lists followed items with cover, title, fee and follow date. A tap on a row's cancel control is
 * reported to an optional listener along with that row's position. setRefType decides whether
 * prices are shown: types 2 and 3 hide them, any other value shows them.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.FollowBean;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class FollowAdapter extends HBSBaseAdapter<FollowBean> {
    private OnItemClickListenter onItemClickListenter;
    /**
     * 引用类型
     */
    private int refType;

    public FollowAdapter(Context mContext, List<FollowBean> mList) {
        super(mContext, mList);
    }

    public void setOnItemClickListenter(OnItemClickListenter onItemClickListenter) {
        this.onItemClickListenter = onItemClickListenter;
    }

    /**
     * refType is 0 until this is called, so the price stays visible.
     */
    public void setRefType(int refType) {
        this.refType = refType;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_follow, null);
        }
        FollowBean followBean = mList.get(position);
        ImageView riv_img = getViewById(convertView, R.id.riv_img);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        TextView tv_price = getViewById(convertView, R.id.tv_price);
        TextView tv_cancel = getViewById(convertView, R.id.tv_cancel);
        // The listener is set again on each bind, so a reused row reports the position it now
        // shows. Taps do nothing while no listener is set.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListenter != null) {
                    onItemClickListenter.iteamCancel(position);
                }
            }
        });
        tv_name.setText(followBean.title);
        if (refType == 2 || refType == 3) {
            tv_price.setVisibility(View.GONE);
        } else {
            tv_price.setVisibility(View.VISIBLE);
        }
        // The fee text is set even when the price view is hidden.
        tv_price.setText(followBean.fee + "元");
        // The follow_time pattern takes the formatted date as its only argument.
        tv_time.setText(String.format(mContext.getString(R.string.follow_time), DateUtil.longToString(followBean.createTime, "yyyy.MM.dd")));
        ImageUtil.displayImage(mContext, followBean.cover, riv_img);

        return convertView;
    }

    /**
     * Callback for the cancel control, given the adapter position of the tapped row.
     */
    public interface OnItemClickListenter {
        void iteamCancel(int position);
    }
}
