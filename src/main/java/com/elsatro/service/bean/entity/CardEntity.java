/*
 * Holds one page of bank card results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.CardBean;

import java.util.List;

/**
 * 类描述：银行卡实体类
 */
public class CardEntity extends BasePageBean {
    public List<CardBean> results;
}
