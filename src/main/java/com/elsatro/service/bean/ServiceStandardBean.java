/*
 * Serializable holder for a single standard name, with a KEY string.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

public class ServiceStandardBean implements Serializable {
    public static final String KEY = "ServiceStandardBean";

    public String name;
}
