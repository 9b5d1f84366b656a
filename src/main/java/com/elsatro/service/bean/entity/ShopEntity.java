/*
 * Holds one page of product list results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.ShopBean;

import java.util.List;

/**
 * ClassName: ShopEntity
 * Description: 商品列表实体
 */
public class ShopEntity extends BasePageBean {
    public List<ShopBean> results;
}
