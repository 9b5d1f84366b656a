/*
 * Holds one page of StandardBean results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.StandardBean;

import java.util.List;

/**
 * 类描述：StandardEntity
 */
public class StandardEntity extends BasePageBean {

    public List<StandardBean> results;
}
