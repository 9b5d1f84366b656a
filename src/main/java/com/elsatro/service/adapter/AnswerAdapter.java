/*
 * Binds each CommentsBean answer into an answer_area_item row with author, elapsed time, text, an
 * image grid, its first reply and action controls. Callers set type, isFinal and islouzhu before
 * binding; together they decide whether the header strip with the label and the no-answer link
 * appears, and whether the accept and reply buttons show. Clicks reach OnItemclickCommentLister,
 * the no-answer link only after a confirmation dialog. Rows are recycled through convertView, so
 * most controls get their visibility set in both branches.
 */
package com.elsatro.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.UIAlertView;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.liushui.textstyleplus.StyleBuilder;
import org.liushui.textstyleplus.TextStyleItem;

/**
 * Desction:回答区域
 */
public class AnswerAdapter extends HBSBaseAdapter<CommentsBean> {

    private OnItemclickCommentLister onItemclickCommentLister;

    private int type;

    private boolean isFinal = false;

    private boolean islouzhu;

    public AnswerAdapter(Context mContext, List<CommentsBean> mList) {
        super(mContext, mList);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsFinal(boolean isFinal){
        this.isFinal=isFinal;
    }

    public void setIslouzhu(boolean islouzhu) {
        this.islouzhu = islouzhu;
    }
    public void setOnItemclickCommentLister(OnItemclickCommentLister onItemclickCommentLister) {
        this.onItemclickCommentLister = onItemclickCommentLister;
    }

    @Override
    protected View makeView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.answer_area_item, null);
        }
        final CommentsBean bean = mList.get(position);
        TextView tv_name = getViewById(convertView, R.id.tv_name);
        TextView tv_lable=getViewById(convertView,R.id.tv_lable);
        ImageView iv_photo = getViewById(convertView, R.id.iv_photo);
        TextView tv_time = getViewById(convertView, R.id.tv_time);
        TextView tv_content = getViewById(convertView, R.id.tv_content);
        NineGridView nineGrid = getViewById(convertView, R.id.nineGrid);
        final TextView tv_comment = getViewById(convertView, R.id.tv_comment);
        TextView btn_accept = getViewById(convertView, R.id.btn_accept);
        TextView btn_reply = getViewById(convertView, R.id.btn_reply);
        TextView btn_accepted= getViewById(convertView, R.id.btn_accepted);
        LinearLayout layout_anwer=getViewById(convertView,R.id.layout_anwer);
        final TextView tv_noanwer=getViewById(convertView,R.id.tv_noanwer);
        View view =getViewById(convertView,R.id.view);


        // The header strip shows when type is 0 or the question is not final: type 2 with isFinal
        // false shows it, while type 1 with isFinal true hides it.
        if(type==0||!isFinal){
            layout_anwer.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);


            // The cast needs tv_lable's parent to be a LinearLayout; the margin is set in both
            // branches because a recycled row keeps the last value.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) tv_lable.getLayoutParams();
            if(position==0){
                layoutParams.leftMargin=0;
                view.setVisibility(View.VISIBLE);
                tv_lable.setVisibility(View.VISIBLE);

                if(islouzhu) {
                    tv_noanwer.setVisibility(View.VISIBLE);
                }else{
                    tv_noanwer.setVisibility(View.GONE);
                }
                // The second dialog button, index 1, forwards to onAnswer; index 0 triggers
                // nothing here.
                tv_noanwer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIAlertView.showAlertView(mContext, "提示", "有合适答案时选择“无满意答案”可能招致用户投诉，是否确定", new String[]{"否","是"}, new UIAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick(int index) {
                                switch (index){
                                    case 1:
                                        if (null != onItemclickCommentLister) {
                                            onItemclickCommentLister.onAnswer(position, bean);
                                        }
                                        break;
                                }
                            }
                        });
                    }
                });

            }else{
                // Rows after the first indent the label by 10dp, converted to pixels for the
                // current screen density.
                layoutParams.leftMargin= DensityUtil.dip2px(mContext,10);
                view.setVisibility(View.GONE);
                tv_lable.setVisibility(View.GONE);
                tv_noanwer.setVisibility(View.GONE);
            }
            // Reassigning the params makes the margin change take effect on the view.
            tv_lable.setLayoutParams(layoutParams);
        }else{
            view.setVisibility(View.GONE);
            layout_anwer.setVisibility(View.GONE);
        }



        tv_content.setText(bean.description);
        tv_time.setText(bean.getTimeElapse());
        if (bean.createUser != null) {
            tv_name.setText(bean.createUser.nickName);
            if (!TextUtils.isEmpty(bean.createUser.avatar)) {
                ImageUtil.displayImage(mContext, bean.createUser.avatar, iv_photo);
            } else {
                // Rows without an avatar still call displayImage with an empty URL, so the image
                // view is handed to displayImage on each bind.
                ImageUtil.displayImage(mContext, "", iv_photo);
            }
        } else {
            ImageUtil.displayImage(mContext, "", iv_photo);
        }
        // A fresh list is built on each bind; null imageUrls leaves it empty, giving the grid an
        // adapter with no images.
        final ArrayList<ImageInfo> imageInfo = new ArrayList<ImageInfo>();
        if (bean.imageUrls != null) {
            imageInfo.addAll(bean.imageUrls);
        }
        nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
        // Only the first entry of comments is shown as the reply line.
        if(bean.comments!=null&&bean.comments.size()>0){
            CommentsBean commentsBean=bean.comments.get(0);
            String tip="TA";
            if (commentsBean.createUser != null) {
                    // The cast requires the adapter to be created with an Activity context,
                    // otherwise it throws ClassCastException. The prefix is 我 when the reply's
                    // author is the current user, and TA otherwise or when createUser is null.
                    if(UserBean.isSelf((Activity) mContext,commentsBean.createUser.id)){
                        tip="我";
                    }else{
                        tip="TA";
                    }
            }
            StyleBuilder styleBuilder = new StyleBuilder();
            styleBuilder.addStyleItem(new TextStyleItem(tip).setTextColor(mContext.getResources().getColor(R.color.light_blue)).setClickListener(new TextStyleItem.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                }
            }))
                    .text("回复:" + commentsBean.description);
            styleBuilder.show(tv_comment);
            tv_comment.setVisibility(View.VISIBLE);
        }else{
            tv_comment.setVisibility(View.GONE);
        }
        // Type 2 or a final question hides both action buttons and shows btn_accepted only for a
        // bean with applied set; btn_accepted is not touched in the other branch.
        if(type==2||isFinal){
            btn_accept.setVisibility(View.GONE);
            btn_reply.setVisibility(View.GONE);
            btn_accepted.setVisibility(bean.applied?View.VISIBLE:View.GONE);
        }else{
            if(islouzhu){
                // The reply button appears only while the answer has no reply yet; accept stays
                // visible whenever islouzhu is set.
                if(bean.comments==null||bean.comments.size()==0){
                    btn_reply.setVisibility(View.VISIBLE);
                }else{
                    btn_reply.setVisibility(View.GONE);
                }
                btn_accept.setVisibility(View.VISIBLE);



                // Listeners are attached only in the islouzhu branch and capture this row's
                // position and bean.
                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != onItemclickCommentLister) {
                            onItemclickCommentLister.onAcceptClick(position, bean);
                        }
                    }
                });
                btn_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != onItemclickCommentLister) {
                            onItemclickCommentLister.onReplyClick(position, bean);
                        }
                    }
                });
            }else{
                btn_accept.setVisibility(View.GONE);
                btn_reply.setVisibility(View.GONE);
            }
        }




        return convertView;
    }

    /**
     * onAcceptClick and onReplyClick come from the row buttons; onAnswer comes only from the
     * position-0 no-answer link after confirmation. Each receives the adapter position and the
     * bound bean.
     */
    public interface OnItemclickCommentLister {
        void onAcceptClick(int postion, CommentsBean commentsBean);

        void onReplyClick(int postion, CommentsBean commentsBean);

        void onAnswer(int postion, CommentsBean commentsBean);
    }
}
