/*
 * Serializable service-tag record. Its static helpers read the tag list from the cached
 * ConfigEntity, either to look up a title by tagKey or to put a list of tag names into config
 * order.
 */
package com.elsatro.service.bean;

import android.content.Context;

import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;
import com.lzy.ninegrid.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务标签
 */
public class ItemBean implements Serializable {
//    tagId	标签id
//    tagName	标签名称
//    description	描述
//    imgUrls	标签图片
//    id	唯一id
//    imgUrl"	图片id


    public final static String KEY = "ItemBean";

    public String id;//对应某乙id 也是matchId
    public String tagId = "";
    public String tagName = "";
    public String description = "";
    public String imgUrl = "";
    public ImageInfo imgUrls = null;
    public String tagKey = "";

    public static String transformTitle(Context mContext,String tagKey){
        ACache mCache = ACache.get(mContext);
        // Needs the ConfigEntity object to be in the cache already. The lookup returns the first
        // tag whose tagKey matches, or an empty string when none does.
        ConfigEntity mEntity = (ConfigEntity) mCache.getAsObject("ConfigEntity");
        List<ItemBean> list = mEntity.getItemBeans();
        String title = "";
        for(ItemBean mBean:list){
            if(mBean.tagKey.equals(tagKey)){
                title = mBean.tagName;
                break;
            }
        }
        return title;
    }

    /**
     * 专门排列list 按照配置里面的标签进行排列
     * @param mContext
     * @param list
     * @return
     */
    public static List<String> sortList(Context mContext, List<String> list){
        // Null or empty input returns a new empty list without reading the cache.
        if(list == null || list.size() == 0){
            return  new ArrayList<>();
        }
        ACache mCache = ACache.get(mContext);
        ConfigEntity mEntity = (ConfigEntity) mCache.getAsObject("ConfigEntity");
        List<ItemBean> mList = mEntity.getItemBeans();
        List<String> tempList = new ArrayList<>();
        // The config tags drive the outer loop, so the result follows config order and drops names
        // that aren't in the config. For example, config [A,B,C] with input [C,A,X] gives [A,C]. A
        // name repeated in the input appears once per repeat.
        for(ItemBean itemBean:mList){
            for(String title:list){
                if(itemBean.tagName.equals(title)){
                    tempList.add(title);
                }
            }
        }
        return tempList;
    }



    @Override
    public String toString() {
        // Leaves out id, imgUrls and tagKey.
        return "ItemBean{" +
                "tagId='" + tagId + '\'' +
                ", tagName='" + tagName + '\'' +
                ", description='" + description + '\'' +
                ", imgUrl=" + imgUrl +
                '}';
    }
}
