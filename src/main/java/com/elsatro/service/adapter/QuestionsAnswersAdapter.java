/*
 * Builds list rows for the user's questions, showing title, price, creation time, description and
 * reply count, and passes user actions back to the screen through DeleteAnswersListener. makeView
 * reuses a recycled row when one is given and fills it from the RequirementBean at that position.
 * It also wires two clicks. Tapping the reply-count text calls changeAnswers. For items with no
 * replies, a delete icon opens a confirmation dialog whose first button calls deleteAnswers. The
 * listener is optional: while it is null, both clicks do nothing.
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
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.UIAlertView;

import java.util.List;

/**
 * 功能：我的回答和我的问题
 */

public class QuestionsAnswersAdapter extends HBSBaseAdapter<RequirementBean>{

    /**
     * Read when a click happens, not when the row is built, so setting or replacing it later also
     * affects rows already on screen.
     */
    private DeleteAnswersListener mDeleteAnswersListener;


    public void setDeleteAnswersListener( DeleteAnswersListener mDeleteAnswersListener ) {
        this.mDeleteAnswersListener = mDeleteAnswersListener;
    }

    public QuestionsAnswersAdapter ( Context mContext, List<RequirementBean> mList ) {
        super( mContext, mList );

    }


    @Override
    protected View makeView ( final int position, View convertView, ViewGroup parent ) {
        if(convertView == null){
            convertView = mInflater.inflate( R.layout.layout_auestions_answers_list_item,null );
        }

        ImageView iv_message_tip = (ImageView)getViewById( convertView,R.id.iv_message_tip );
        TextView tv_title = (TextView)getViewById( convertView,R.id.tv_title );
        TextView tv_price = (TextView)getViewById( convertView,R.id.tv_price );
        TextView tv_datetime = (TextView)getViewById( convertView,R.id.tv_datatime );
        TextView tv_content = (TextView)getViewById( convertView,R.id.tv_content );
        TextView tv_num = (TextView)getViewById( convertView,R.id.tv_num );
        ImageView iv_delete = (ImageView)getViewById( convertView,R.id.iv_delete );

        // The bean and position are captured for the click handlers below; the handlers are
        // replaced on every bind, so a recycled row always reports its current item.
        final RequirementBean bean = mList.get( position );

        tv_num.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                if (mDeleteAnswersListener != null){
                    mDeleteAnswersListener.changeAnswers( bean ,position);
                }
            }
        } );
        // The unread marker shows only when the item has a non-empty msgId and msgStatus is false.
        // Every branch sets visibility explicitly because a recycled row may still be VISIBLE from
        // an earlier item.
        if(!TextUtils.isEmpty( bean.msgId )){

            if ( bean.msgStatus ) {
                iv_message_tip.setVisibility( View.GONE );
            } else {
                iv_message_tip.setVisibility( View.VISIBLE );
            }

        }else {
            iv_message_tip.setVisibility( View.GONE );
        }
        tv_title.setText( bean.title );
        // A payFeeType of 1 adds the "点" suffix, and any other value adds "元"; for example, fee 20
        // with type 1 shows "20点".
        if ( bean.payFeeType == 1 ) {
            tv_price.setText( bean.fee + "点" );
        } else {
            tv_price.setText( bean.fee + "元" );
        }
        tv_datetime.setText(DateUtil.longToString(bean.createTime,"yyyy-MM-dd HH:mm:ss"));

        tv_content.setText( bean.description );
        tv_num.setText( bean.replyCount + "个人应答" );

        // Only questions with a replyCount of zero get a delete icon.
        if ( bean.replyCount == 0 ) {
            iv_delete.setVisibility( View.VISIBLE );
            iv_delete.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick ( View view ) {
                    // Index 0 is the first button, "确定". Any other index matches no case in the
                    // switch, so cancelling leaves the item in place.
                    UIAlertView.showAlertView( mContext, "温馨提示", "是否删除该问题？", new String[]{"确定", "取消"}, new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick ( int index ) {
                            switch (index) {
                                case 0:
                                    if ( mDeleteAnswersListener != null ) {
                                        mDeleteAnswersListener.deleteAnswers( bean, position );
                                    }

                                    break;
                            }
                        }
                    } );
                }
            } );

        } else {

            // The listener is cleared as well as the icon hidden, so a recycled row cannot keep a
            // delete action bound to a previous item.
            iv_delete.setOnClickListener( null );
            iv_delete.setVisibility( View.GONE );
        }

        return convertView;
    }

    /**
     * deleteAnswers fires only after the user confirms deleting a question with no replies;
     * changeAnswers fires on every tap of the reply count. Both receive the bean and its list
     * position.
     */
    public interface DeleteAnswersListener{
        void deleteAnswers( RequirementBean requirementBean,int position );
        void changeAnswers( RequirementBean requirementBean ,int position);
    }



}
