/*
 * Subtype of BaseBean that adds no fields or behavior.
 */
package com.elsatro.service.bean;

public class RequestBean extends BaseBean {
}
