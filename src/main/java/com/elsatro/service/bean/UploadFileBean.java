/*
 * Carries one upload: a path or http address with its bytes, plus a token and a file name filled
 * in later through the setters.
 */
package com.elsatro.service.bean;

/**
 * 待上传的文件：本地路径或已上传的地址、文件内容，以及上传前取得的token和文件名(七牛key)
 */
public class UploadFileBean {

    private String url;
    private byte[] data;
    /**
     * Null until setToken is called; fileName likewise stays null until setFileName.
     */
    private String token;
    private String fileName;

    /**
     * @param url  本地路径，已上传过的图片为http地址
     * @param data 文件内容，http地址时为null
     */
    public UploadFileBean(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }

    /**
     * Builds the same object as the other constructor, with the arguments in the other order.
     */
    public UploadFileBean(byte[] data, String url) {
        this(url, data);
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
