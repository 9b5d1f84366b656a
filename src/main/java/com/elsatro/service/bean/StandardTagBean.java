/*
 * Serializable tag record with an id, a title and a name that defaults to empty.
 */
package com.elsatro.service.bean;

/**
 * 服务标准bean
 *
 */
public class StandardTagBean implements java.io.Serializable {
    public String name = "";
    public String id;
    public String title;
}
