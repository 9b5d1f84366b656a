/*
 * Holds one page of message center results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.MessageBean;

import java.util.List;

/**
 * ClassName: MessageEntity
 * Description: 消息中心实体
 */
public class MessageEntity extends BasePageBean {
    public List<MessageBean> results;
}
