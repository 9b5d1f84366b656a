/*
 * Holds one page of comment results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.CommentsBean;

import java.util.List;

/**
 * 类描述：评论实体
 */
public class CommentsEntity extends BasePageBean {
    public List<CommentsBean> results;
}
