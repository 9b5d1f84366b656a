/*
 * Lists the storage buckets the app uses, each pairing a bucket name with a download URL prefix.
 * It also offers a name-to-URL lookup built lazily from the constants, and TEST_BUCKET is the
 * default bucket.
 */
package com.elsatro.service.utils;

import java.util.HashMap;
import java.util.Map;

public enum QiniuBucketEnum {

    TEST_BUCKET("test-bucket", "http://test-bucket.cdn.example/"),
    AGENT_PICTRUE_PIC("agent-picture-pic", "http://agent-picture-pic.cdn.example/"),
    AGENT_PICTRUE_PRI("agent-picture-pri", "http://agent-picture-pri.cdn.example/"),
    AGENT_VEDIO("agent-vedio", "http://agent-vedio.cdn.example/"),
    AGENT_ZIP("agent-zip", "http://agent-zip.cdn.example/"),
    AGENT_FILE("agent-file", "http://agent-file.cdn.example/"),
    TRUCK_PIC("truck-pic","http://truck-pic.cdn.example/"),
    TRUCK_SPIDER("truck-spider","http://truck-spider.cdn.example/");



    //实例属性
    private String bucket;
    private String bucketUrl;

    // bucket 到 bucket url 的映射
    private static Map<String, String> methmodMap = new HashMap<>();

    // 构造方法
    QiniuBucketEnum(String bucket, String bucketUrl) {
        this.bucket =bucket;
        // The stored URL is built as the client base URL plus "files/" plus the bucket name plus
        // "/", so for truck-pic it ends in "files/truck-pic/".
        this.bucketUrl = com.elsatro.service.entengine.HttpClients.getBaseUrl(null) + "files/" + bucket + "/";
    }



    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucketUrl() {
        return bucketUrl;
    }

    public void setBucketUrl(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static Map<String, String> getMethodMap() {
        // The map is filled only while empty, so it holds the URLs current at the first call;
        // later setBucketUrl calls, or a non-empty map given to setMethodMap, are not rebuilt from
        // the constants.
        if (methmodMap.isEmpty()) {
            for (QiniuBucketEnum doMethodsEnum : QiniuBucketEnum.values()) {
                methmodMap.put(doMethodsEnum.getBucket(), doMethodsEnum.getBucketUrl());
            }
        }
        return methmodMap;
    }

    public void setMethodMap(Map<String, String> methodMap) {
        QiniuBucketEnum.methmodMap = methodMap;
    }


    //应用通过BUCKET字符串获取bucket url
    public static String getBucketUrlByBucket(String bucketString){
        Map<String,String> methodMap=getMethodMap();
        String bucket_url=methodMap.get(bucketString);
        // Unknown or null bucket names yield an empty string instead of null.
        if(bucket_url==null)bucket_url="";
        return bucket_url;
    }

    //通用默认BUCKET
    public static QiniuBucketEnum getDefaultBucket(){
        return TEST_BUCKET;
    }
}
