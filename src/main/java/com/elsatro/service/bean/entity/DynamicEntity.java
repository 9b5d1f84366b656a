/*
 * Holds one page of dynamic results in the public results list, alongside the BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.DynamicBean;

import java.util.List;

/**
 * 类描述：动态实体类
 */
public class DynamicEntity extends BasePageBean {
    public List<DynamicBean> results;
}
