/*
 * App update info: version code, release notes and download URL.
 */
package com.elsatro.service.bean;

/**
 * 更新
 */
public class VersionBean extends BaseBean {
    public int versionCode;
    public String description;
    public String downloadUrl;
}
