package com.elsatro.service.bean;

import android.app.Activity;

import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DateUtil;
import com.lzy.ninegrid.ImageInfo;

import java.util.List;

/**
 * 改版后的评论
 */
public class CommentsBean extends BaseBean {

//    createTime	创建时间  时间戳 毫秒
//    description	描述 文字描述
//    contentType	内容类型 文字或者语音
//    requirement	需求id 在哪个需求中评论
//    userId	用户id
//    applied	是否被选中  true 被选中了
//    comments	评论列表
//    id	评论的id
//    louzhu	是否为楼主  true 是楼主
//    status	状态  目前没用
//    imageUrls	图片链接
//    synthesis	综合评价

   public final static  String KEY="commentsBean";
    /**
     * Field meanings follow the list above.
     */
    public  String description;//评论的描述
    public  String contentType;//内容类型 文字或者语音
    public  String requirement;//需求id
    public  String userId;//用户id
    public   boolean applied;//是否被选中
    public   List<CommentsBean> comments;//评论列表
    public   String id;//评论的id
    public   boolean louzhu;//楼主
    public   int status;//状态
    public List<ImageInfo> imageUrls; //imageURL 评论图片
    public int synthesis;//综合评分
    public long createTime;
    public UserBean createUser;//评论的用户
    public String applied_time;//选择合作的时间
    public long voiceTime;
    /**
     * Defaults to true for every new comment, including temporary ones.
     */
    public boolean isUpload=true;

    public String getTimeElapse(){
        // The current time is passed in seconds; createTime is passed as stored.
        return DateUtil.getTimeElapse(createTime,System.currentTimeMillis()/1000);
    }

    /**
     * 创建一个临时的评论
     * @param mActivity
     * @return
     */
    public static CommentsBean createTempComment(Activity mActivity,String content){
        // Only description and the user id are filled; all other fields keep their defaults.
        CommentsBean commentsBean = new CommentsBean();
        commentsBean.description = content;
        ACache mCache = ACache.get(mActivity.getApplication());
        UserBean mEntity = (UserBean) mCache.getAsObject("userBean");
        // With no cached "userBean", createUser stays null.
        if(mEntity!=null){
            UserBean mBean = new UserBean();
            // Copies only the id, not the rest of the cached user.
            mBean.id = mEntity.id;
            commentsBean.createUser = mBean;
        }
        return commentsBean;
    }



}
