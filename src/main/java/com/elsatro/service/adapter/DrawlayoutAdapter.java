/*
 * Builds drawer menu rows whose icon and unread badge are chosen by matching the row's title
 * against fixed labels. setCountBean supplies the counts for the 帮帮, 问问, 店铺 and 消息 rows. Until it
 * is called, every badge shows 0. Background and text colour are forced to the defaults on each
 * bind.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CountBean;
import com.elsatro.service.bean.MenuBean;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

import java.util.List;

public class DrawlayoutAdapter extends HBSBaseAdapter<MenuBean>{
    private CountBean countBean ;
    public DrawlayoutAdapter(Context mContext, List<MenuBean> mList) {
        super(mContext, mList);
    }

    /**
     * Only stores the counts; rows show them the next time they are bound, since nothing here
     * refreshes the list.
     */
    public void setCountBean(CountBean countBean) {
        this.countBean = countBean;
    }

    @Override
    protected View makeView( int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_drawlayout, null);
        }
        LinearLayout viewById = getViewById(convertView, R.id.layout_main);
        LinearLayout layout_block = getViewById(convertView, R.id.layout_block);
        ImageView iv_icon = (ImageView) getViewById(convertView, R.id.iv_icon);
        MsgView msg_we_total = getViewById(convertView,R.id.msg_we_total);
        TextView tv_item = (TextView) getViewById(convertView, R.id.tv_item);
        MenuBean mMenuBean = mList.get(position);

        tv_item.setText(mMenuBean.title);
        // The badge starts at 0 on each bind, so a reused row does not keep an earlier count.
        // Titles with no counter, such as 协作 and 服务中心, stay at 0.
        UnreadMsgUtils.show(msg_we_total,0);
        if(countBean!=null){
            if(mMenuBean.title.equals("帮帮")){//bang
                UnreadMsgUtils.show(msg_we_total,countBean.buyerCount);
            }else if(mMenuBean.title.equals("问问")){
                UnreadMsgUtils.show(msg_we_total,countBean.requirementCount);
            }else if(mMenuBean.title.equals("店铺")){
                UnreadMsgUtils.show(msg_we_total,countBean.sellerCount);
            }else if(mMenuBean.title.equals("消息")){
                UnreadMsgUtils.show(msg_we_total,countBean.messageCount);
            }
        }

        layout_block.setBackgroundResource(R.color.menu_default_color);
        tv_item.setTextColor(Color.parseColor("#241815"));

        // Icons are matched by exact title. A title outside these six leaves the reused view's
        // icon as it was.
        if (mMenuBean.title.equals("问问")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_wen);
        } else if (mMenuBean.title.equals("帮帮")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_bang);
        } else if (mMenuBean.title.equals("协作")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_xiezuo);
        } else if (mMenuBean.title.equals("店铺")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_dianpu);
        } else if (mMenuBean.title.equals("消息")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_xiaoxi);
        } else if (mMenuBean.title.equals("服务中心")) {
            iv_icon.setImageResource(R.mipmap.icon_menu_fuwu);
        }
        return convertView;
    }

}
