/*
 * Shows a merchant's subscription listeners as rows, each with a title, an enable/disable toggle
 * and a delete button that appears only for tag listeners. The adapter never changes a
 * ListenerBean itself. Toggle and delete taps are handed to the ListenerOpeater along with the
 * bean and its position, so a new state shows only after the data is updated and the row rebound.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.ListenerBean;

import java.util.List;

/**
 * 商家订阅监听适配器
 */

public class ListenerAdapter extends HBSBaseAdapter<ListenerBean> {
    private ListenerOpeater mListenerOpeater;

    public void setListenerOpeater(ListenerOpeater mListenerOpeater) {
        this.mListenerOpeater = mListenerOpeater;
    }

    public ListenerAdapter(Context mContext, List<ListenerBean> mList) {
        super(mContext, mList);
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_listener_item, null);
        }
        TextView tv_title = getViewById(convertView, R.id.tv_title);//描述
        CheckBox cb_switch = getViewById(convertView, R.id.cb_switch);//开关
        Button btn_delete = getViewById(convertView, R.id.btn_delete);//删除按钮
        // A final copy of the position is kept so the click and check handlers below can capture
        // it.
        final int tempPosition = position;
        final ListenerBean bean = mList.get(tempPosition);
        tv_title.setText(bean.title);
        // The label names the action the toggle performs. An active listener (status true) shows
        // "停用" on the normal background; an inactive one shows "启用" on the checked background.
        if (bean.status) {
            cb_switch.setText("停用");
            cb_switch.setBackgroundResource(R.drawable.shape_cb_bg_normal);//状态
        } else {
            cb_switch.setText("启用");
            cb_switch.setBackgroundResource(R.drawable.shape_cb_bg_checked);//状态
        }
        // Any check change asks for the opposite of the bean's current status, whatever isChecked
        // is; when no ListenerOpeater is set, the change is ignored.
        cb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListenerOpeater != null) {
                    mListenerOpeater.switchListener(bean, tempPosition, !bean.status);
                }
            }
        });

        // A null tagsInfo marks a column listener, which has no delete action. Its click handler
        // is cleared so a reused row does not keep the delete handler of an earlier tag row.
        if (bean.tagsInfo == null) {//栏目
            btn_delete.setVisibility(View.INVISIBLE);
            btn_delete.setOnClickListener(null);
        } else {//标签
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerOpeater != null) {
                        mListenerOpeater.deleteListener(bean, tempPosition);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ListenerOpeater {
        /**
         * 监听状态改变
         *
         * @param listenerBean 状态改变的监听
         * @param position     在集合中的位置
         * @param targetStatus 目标状态
         */
        void switchListener(ListenerBean listenerBean, int position, boolean targetStatus);

        /**
         * 删除
         *
         * @param position
         */
        void deleteListener(ListenerBean listenerBean, int position);
    }
}
