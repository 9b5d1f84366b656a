/*
 * Holds one page of requirement results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.RequirementBean;

import java.util.List;

/**
 * 类描述：需求
 */
public class RequirementEntity extends BasePageBean {
    public List<RequirementBean> results;
}
