/*
 * Holds one page of ServiceOrderBean results in the public results list, alongside the
 * BasePageBean fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.ServiceOrderBean;

import java.util.List;

/**
 * 类描述：ServiceOrderEntity
 */
public class ServiceOrderEntity extends BasePageBean{
    public List<ServiceOrderBean> results;

}
