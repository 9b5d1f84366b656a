/*
 * Paged server response whose results hold a list of Money entries.
 */
package com.elsatro.service.bean;

import java.util.List;

public class MoneyEntity extends BasePageBean {

    public List<Money> results;
}
