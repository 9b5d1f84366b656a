/*
 * Serializable record for a collection entry, together with a set of string key constants. The
 * constructors fill different subsets of the fields. Anything a constructor leaves unset keeps its
 * default: the preset collectionId, an empty iconUrl and level, and isCollection set to true.
 */
package com.elsatro.service.bean;

import java.io.Serializable;

/**
 * level 服务标准是parentid  首页  是userBean,消息中心的不用
 */

public class CollectionBean implements Serializable {

    public static final String ID="_id";
    public static final String COLLECTION_ID="colnlectioId";//对应服务器上的id
    public static final String USERID="userId";
    public static final String TYPE="type";
    public static final String TITLE="title";
    public static final String ICON_URL="iconURL";
    public static final String ISCOLLECTION="isCollection";
    public static final String LEVEL="Level";
    public static final String REMARK2="remark2";
    public static final String REMARK3="remark3";

    /**
     * Default id; only the no-argument constructor and the (type, title) constructor leave it
     * unchanged.
     */
    public String collectionId="20161020";
    public String userId;
    public int type;//判断属于头条新闻 还是 服务标准 还是个人用户
    public String title;
    public String iconUrl="";
    /**
     * Stays true unless the five-argument constructor passes false.
     */
    public boolean isCollection=true;
    public String level="";

    public CollectionBean(){
        super();
    }
    public CollectionBean(String collectionId,int type,String title,String iconUrl,boolean isCollection){
        super();
        this.collectionId=collectionId;
        this.type=type;
        this.title=title;
        this.iconUrl=iconUrl;
        this.isCollection=isCollection;
    }
    public CollectionBean(String collectionId,int type,String title){
        super();
        this.collectionId=collectionId;
        this.type=type;
        this.title=title;
    }
    public CollectionBean(String collectionId,int type){
        super();
        this.collectionId=collectionId;
        this.type=type;
    }
    public CollectionBean(int type,String title){
        super();
        this.type=type;
        this.title=title;
    }

    @Override
    public String toString() {
        // Prints every field except level.
        return "CollectionBean{" +
                "collectionId='" + collectionId + '\'' +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isCollection=" + isCollection +
                '}';
    }
}
