/*
 * Shows filter tag groups, each TagBean with a title and a TagCloudLayout of its children, and
 * counts the checked children across all groups. setTagNum sets the limit, the starting count and
 * the toast text; with the default limit of -1 there is no cap. Checks are stored on the child
 * beans themselves, so the caller reads the choices back from its TagBean list.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;

import java.util.List;

public class TagFilterAdapter extends HBSBaseAdapter<TagBean> {
    /**
     * -1 means no limit.
     */
    private int tagNum = -1;
    private String tip;
    /**
     * Shared by every group's click handler, so the limit applies to the total across groups, not
     * to each group.
     */
    private int chooseNum;



    public TagFilterAdapter(Context mContext, List<TagBean> mList) {
        super(mContext, mList);
    }

    public void setTagNum(int num, int chooseNum, String tip) {
        tagNum = num;
        this.tip = tip;
        this.chooseNum = chooseNum;
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView, so each group's tag cloud and
        // listener are built fresh.
        View view = mInflater.inflate(R.layout.item_tag, null);
        TextView tag_title = (TextView) getViewById(view, R.id.tag_title);
        TagCloudLayout tc_tag = (TagCloudLayout) getViewById(view, R.id.tc_tag);

        final TagBean bean = getItem(position);
        tag_title.setText(bean.tag);
        // Each tag gets a quarter of the screen width less 60 dp, e.g. a 1080 px screen where 60
        // dp is 180 px gives 225 px.
        int width = (DensityUtil.getWidth(mContext) - DensityUtil.dip2px(mContext, 60.0F)) / 4;
        final TagFilterCheckAdapter adapter = new TagFilterCheckAdapter(mContext, bean.children);
        adapter.setWidth(width);
        tc_tag.setAdapter(adapter);
        tc_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The count is changed first and then checked: with a limit of 3 and 3 tags
                // checked, checking a fourth raises chooseNum to 4, which is rolled back to 3
                // while the tip is shown and the tag stays unchecked.
                if (bean.children.get(position).isChecked) {
                    chooseNum--;
                } else {
                    chooseNum++;
                }
                if (tagNum != -1 && chooseNum > tagNum) {
                    //如果选中数目多于标签数
                    chooseNum--;
                    PromptManager.showToast(mContext, tip);
                    bean.children.get(position).isChecked = false;
                    adapter.notifyDataSetChanged();
                } else {
                    bean.children.get(position).isChecked = !bean.children.get(position).isChecked;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
