/*
 * Formats server times given in Unix seconds by multiplying by 1000 into a Date and applying
 * SimpleDateFormat with the China locale. Also builds relative labels such as minutes or days ago.
 */
package com.elsatro.service.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器返回的时间都是秒
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 秒转成指定格式的时间字符串
     */
    public static String longToString(long seconds, String pattern) {
        return DateToString(new Date(seconds * 1000), pattern);
    }

    /**
     * 秒转成"yyyy-MM-dd HH:mm"
     */
    public static String longToString(long seconds) {
        return longToString(seconds, DEFAULT_PATTERN);
    }

    public static String DateToString(Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 从start(秒)起过了days天的时间
     */
    public static String endTime(long start, int days, String pattern) {
        // 24L forces long arithmetic; 30 days adds 2,592,000 seconds to start.
        return longToString(start + days * 24L * 3600, pattern);
    }

    /**
     * 结束时间(秒)
     */
    public static String endTime(long end, String pattern) {
        return longToString(end, pattern);
    }

    /**
     * 从time到now(都是秒)过去了多久，如"刚刚"、"5分钟前"、"3小时前"、"2天前"，超过30天显示日期
     */
    public static String getTimeElapse(long time, long now) {
        long elapse = now - time;
        // A future time gives a negative elapse and also reads 刚刚.
        if (elapse < 60) {
            return "刚刚";
        } else if (elapse < 3600) {
            return elapse / 60 + "分钟前";
        } else if (elapse < 24 * 3600) {
            // 7200 seconds gives 2小时前; integer division drops the remainder.
            return elapse / 3600 + "小时前";
        } else if (elapse < 30 * 24 * 3600) {
            return elapse / (24 * 3600) + "天前";
        }
        return longToString(time, "yyyy-MM-dd");
    }
}
