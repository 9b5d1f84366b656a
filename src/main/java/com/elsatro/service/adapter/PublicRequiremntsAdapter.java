/*
 * Binds each CommentsBean, an answer to a requirement, to a row with the answerer's name and
 * avatar, the elapsed time, an accepted marker and an accept radio button. The radio shows only
 * when setIsLouzhu was given true and the RequirementBean's status is neither 2 nor 4. Tapping it
 * checks it and reports the radio's id, the position and the bean to the OnItemclickCommentLister.
 * setRequirementBean has to be called before rows are drawn, since makeView reads its status on
 * each bind.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.utils.ImageUtil;

import java.util.List;

public class PublicRequiremntsAdapter extends HBSBaseAdapter<CommentsBean> {

    /**
     * When true, rows offer the accept radio; it is false by default.
     */
    private boolean isLouzhu;
    private RequirementBean requirementBean;

    public PublicRequiremntsAdapter(Context mContext, List<CommentsBean> mList) {
        super(mContext, mList);
    }

    public void setIsLouzhu(boolean isLouzhu) {
        this.isLouzhu = isLouzhu;
    }
    public void setRequirementBean(RequirementBean requirementBean) {
        this.requirementBean = requirementBean;
    }

    private OnItemclickCommentLister onItemclickCommentLister;
    public void setOnItemclickCommentLister(OnItemclickCommentLister onItemclickCommentLister) {
        this.onItemclickCommentLister = onItemclickCommentLister;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_public_requiremnts, null);
        }
        // Reads the backing list directly, at the index the list passes in.
        final CommentsBean bean = mList.get(position);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        ImageView civ_img = getViewById(convertView, R.id.civ_img);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        final RadioButton rb_accpet = getViewById(convertView, R.id.rb_accpet);
        ImageView iv_accpet = getViewById(convertView, R.id.iv_accpet);

        // A missing createUser blanks the name; every branch still calls ImageUtil, so the avatar
        // view is set on each bind.
        if (bean.createUser != null) {
            tv_name.setText(bean.createUser.nickName);
            if (!TextUtils.isEmpty(bean.createUser.avatar)) {
                ImageUtil.displayImage(mContext, bean.createUser.avatar, civ_img);
            } else {
                ImageUtil.displayImage(mContext, "", civ_img);
            }
        } else {
            tv_name.setText("");
            ImageUtil.displayImage(mContext, "", civ_img);
        }
        tv_time.setText(bean.getTimeElapse()+"回答你的问题");
        // The radio and marker are reset to hidden and unchecked first, since a recycled row may
        // carry the checked state from another comment.
        rb_accpet.setVisibility(View.GONE);
        rb_accpet.setChecked(false);
        iv_accpet.setVisibility(View.GONE);
        if (isLouzhu) {
            rb_accpet.setVisibility(View.VISIBLE);
        } else {
            rb_accpet.setVisibility(View.GONE);
        }
        // status 2: accepted, 4: no satisfying answer
        if (requirementBean.status == 2 ||requirementBean.status == 4 ){
            rb_accpet.setVisibility(View.GONE);
        }

        // Marks a comment already accepted, whether or not the radio shows.
        if (bean.applied){
            iv_accpet.setVisibility(View.VISIBLE);
        }else{
            iv_accpet.setVisibility(View.GONE);
        }

        rb_accpet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked before the callback so the row shows the choice at once; the next bind
                // clears it again.
                rb_accpet.setChecked(true);
                if (onItemclickCommentLister != null) {
                    onItemclickCommentLister.onItemclickCommentLister(rb_accpet.getId(), position, bean);
                }
            }
        });
        return convertView;
    }

    public interface OnItemclickCommentLister {
        void onItemclickCommentLister(int id, int position, CommentsBean bean);
    }

}
