/*
 * Holds one page of ListenerBean results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.ListenerBean;

import java.util.List;

/**
 * 类描述：ListenerEntity
 */
public class ListenerEntity  extends BasePageBean{
    public List<ListenerBean> results;
}
