/*
 * Holds the app-defined permission name as a constant.
 */
package com.elsatro.service;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.elsatro.service.permission.JPUSH_MESSAGE";
    }
}
