/*
 * Prize record with title, description, ordering value and prize type id.
 */
package com.elsatro.service.bean;

public class PrizeBean extends BaseBean {
    public String id;
    public String title;
    public String description;

    public int orderValue;

    public String prizeTypeId;
}
