/*
 * Holds one page of service recommendation results in the public results list, alongside the
 * BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.RecommendBean;

import java.util.List;

/**
 * 类描述：服务推荐
 */
public class RecommendEntity extends BasePageBean {
    public List<RecommendBean> results;
}
