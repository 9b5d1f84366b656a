/*
 * Holds one page of transaction results in the public results list, alongside the BasePageBean
 * fields.
 */
package com.elsatro.service.bean.entity;

import com.elsatro.service.bean.BasePageBean;
import com.elsatro.service.bean.TransactionBean;

import java.util.List;

public class TransactionEntity extends BasePageBean {
    public List<TransactionBean> results;
}
