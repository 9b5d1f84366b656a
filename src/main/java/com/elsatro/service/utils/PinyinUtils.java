/*
 * Maps a string to a section label for an index list, judged by its first character alone.
 */
package com.elsatro.service.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    /**
     * 获取第一个汉字拼音的首字母
     */
    public static String getFirstLetter(String str){
        if (TextUtils.isEmpty(str)){
            return "定位";
        }else {
            // A Latin letter gives its uppercase form, so "beijing" gives "B". A leading "1" gives
            // "热门", and an empty string, "0" or any other character gives "定位".
            String c = str.substring(0, 1);
            Pattern p = Pattern.compile("^[A-Za-z]+$");
            if (p.matcher(c).matches()) {
                return c.toUpperCase();//如果是字母，返回大写
            }else if("0".equals(c)){
                return "定位";
            }else if("1".equals(c)){
                return "热门";
            }else {
                return "定位";
            }
        }

    }

}
