/*
 * Renders each shop message row from a CommentsBean list. makeView inflates item_shop_message only
 * when no recycled row is passed in, then fills the author name, avatar, elapsed time and message
 * text, and adds a styled line for the first reply. Rows are reused, so every branch below sets
 * each view's text, image or visibility again instead of relying on what the inflated layout shows
 * by default.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.utils.ImageUtil;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

import org.liushui.textstyleplus.StyleBuilder;
import org.liushui.textstyleplus.TextStyleItem;

public class ShopMessageAdapetr extends HBSBaseAdapter<CommentsBean> {


    public ShopMessageAdapetr(Context mContext, List<CommentsBean> mList) {
        super(mContext, mList);
    }


    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_shop_message, null);
        }
        TextView tv_name = (TextView) getViewById(convertView, R.id.tv_name);
        ImageView iv_photo = (ImageView) getViewById(convertView, R.id.iv_photo);
        TextView tv_time = (TextView) getViewById(convertView, R.id.tv_time);
        TextView tv_content = (TextView) getViewById(convertView, R.id.tv_content);
        NineGridView nineGrid = (NineGridView) getViewById(convertView, R.id.nineGrid);
        TextView tv_comment = (TextView) getViewById(convertView, R.id.tv_comment);
        // Positions index straight into the inherited mList, and getTimeElapse computes the
        // relative time text inside CommentsBean.
        CommentsBean bean = mList.get(position);
        tv_content.setText(bean.description);
        tv_time.setText(bean.getTimeElapse());

        // Set the img.
        if (bean.createUser != null){
            tv_name.setText(bean.createUser.nickName);
            // An empty avatar URL skips the image load and shows the default image.
            if (!TextUtils.isEmpty(bean.createUser.avatar)) {
                ImageUtil.displayImage(mContext, bean.createUser.avatar, iv_photo);
            } else {
                ImageUtil.displayImage(mContext, "", iv_photo);
            }
        } else {
            // With no author, the name and avatar are reset explicitly, because a recycled row
            // would otherwise keep the previous author's values.
            tv_name.setText("");
            ImageUtil.displayImage(mContext, "", iv_photo);
        }
        // Show the first reply, if any.
        if (bean.comments.size() > 0){
            CommentsBean commentsBean = bean.comments.get(0);
            StyleBuilder styleBuilder = new StyleBuilder();
            // The builder joins a light blue "TA" item with the "回复:" prefix and the reply text,
            // and show() applies the result to tv_comment.
            styleBuilder.addStyleItem(new TextStyleItem("TA").
                    setTextColor(mContext.getResources().getColor(R.color.light_blue)).
                    setClickListener(new TextStyleItem.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                        }
                    })).
                    text("回复:" + commentsBean.description);

            styleBuilder.show(tv_comment);
            tv_comment.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a recycled row without replies gives up the reply
            // line's space.
            tv_comment.setVisibility(View.GONE);
        }
        return convertView;
    }
}
