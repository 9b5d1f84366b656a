/*
 * Feeds a pager of shop cards, one per ShopBean, each showing logo, title, up to three tags and
 * distance, and reports card taps to an optional ImageOnItemClickListener. Child views are found
 * through getViewById, which caches them in a SparseArray kept as the item view's tag. Later binds
 * of a reused view then skip findViewById.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class GuangGuangAdapter extends RecyclingPagerAdapter {
    private Context mContext;
    private List<ShopBean> mlist_shop;

    public void setImageOnItemClickListener(ImageOnItemClickListener imageOnItemClickListener) {
        this.imageOnItemClickListener = imageOnItemClickListener;
    }

    private ImageOnItemClickListener imageOnItemClickListener;
    public GuangGuangAdapter(Context mContext, List<ShopBean> mlist_shop) {
        this.mContext = mContext;
        this.mlist_shop = mlist_shop;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.guangguang_item, null);
        }
        // The list must be non-null and hold at least position+1 shops; getCount reports its size.
        final ShopBean mshopBena = mlist_shop.get(position);
        ImageView civ_img = getViewById(convertView, R.id.civ_img);//商家图片
        TextView tv_title_item =getViewById(convertView,R.id.tv_title_item);
        TextView tv_tag = getViewById(convertView, R.id.tv_tag);//标签
        TextView tv_distance = getViewById(convertView, R.id.tv_distance);//距离

        ImageUtil.displayImage(mContext, mshopBena.logo,civ_img);
        tv_title_item.setText(mshopBena.title);
        // The tag text is cleared first so a reused card does not keep an earlier shop's tags when
        // this shop has a null or empty tag list.
        tv_tag.setText("");
        if (mshopBena.tags != null) {
            // Tags are joined with two spaces and capped at three. For example, ["a","b","c","d"]
            // shows "a  b  c" and ["a","b"] shows "a  b".
            if (mshopBena.tags.size() >= 3) {
                tv_tag.setText(mshopBena.tags.get(0) + "  " + mshopBena.tags.get(1) + "  " + mshopBena.tags.get(2));
            } else if (mshopBena.tags.size() == 1) {
                tv_tag.setText(mshopBena.tags.get(0));
            }else if(mshopBena.tags.size() == 2){
                tv_tag.setText(mshopBena.tags.get(0) + "  " + mshopBena.tags.get(1));
            }
        }
        tv_distance.setText(mshopBena.getDistance());
        // The click handler is attached only if a listener is already set when the card is bound.
        // The view passed to the listener is always null.
        if (imageOnItemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageOnItemClickListener.onImageItemClick(null, mshopBena, position);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mlist_shop.size();
    }

    protected <T extends View> T getViewById(View view, int id) {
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
        void onImageItemClick(View view, ShopBean shopBean, int index);
    }
}
