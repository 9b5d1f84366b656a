/*
 * Holds one page of the user's own service results in the public results list, with KEY as a
 * string constant.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.ServiceBean;

import java.util.List;

/**
 * 类描述：获取我的服务
 */
public class ServiceEntity extends BasePageBean {

    public static final String KEY = "serviceEntity";
    public List<ServiceBean> results;
}
