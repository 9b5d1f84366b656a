/*
 * Static helpers for money and number formatting, list-to-string conversion, URL completion and
 * input checks. Rounding goes through a BigDecimal built from the decimal text of a double, so it
 * follows the printed digits.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串与数字格式化
 */
public class StringUtil {

    /**
     * 金额显示，保留两位小数，如 70 -> "70.00"
     */
    public static String getNumber(double number) {
        // Double.toString gives the shortest decimal text, so 2.675 rounds up to "2.68"; NaN or
        // infinity makes BigDecimal throw NumberFormatException.
        return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 输入的金额，不是数字（如 "."）时为 NaN
     */
    public static double parseAmount(String number) {
        try {
            // Only NumberFormatException is caught, so a null string throws NullPointerException
            // instead of returning NaN.
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * 四舍五入保留两位小数，如 1.5 -> 1.5，4.333 -> 4.33
     */
    public static double saveDouble(double number) {
        return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 金额加千分位并保留两位小数，如 "1234.5" -> "1,234.50"，也接受"1.0E7"这样的写法
     */
    public static String addComma(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0.00";
        }
        DecimalFormat format = new DecimalFormat("#,##0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Text that BigDecimal cannot parse throws NumberFormatException; negatives keep their
        // sign, so "-1234.567" gives "-1,234.57".
        return format.format(new BigDecimal(number.trim()));
    }

    /**
     * 两位数字，如 5 -> "05"
     */
    public static String formatNumber(int number) {
        // Values 0 to 9 get a leading zero; 10 and above are unchanged.
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * 标签用逗号连接，如 [a, b] -> "a,b"
     */
    public static String getTagString(List<String> tags) {
        if (tags == null) {
            return "";
        }
        return TextUtils.join(",", tags);
    }

    /**
     * 图片地址用逗号连接后上传
     */
    public static String uploadImageStr(List<String> urls) {
        return getTagString(urls);
    }

    /**
     * 把逗号连接的图片地址拆成列表，与uploadImageStr相反
     */
    public static List<String> getUrlsList(String urls) {
        List<String> list = new ArrayList<>();
        // Pieces are trimmed and blank ones dropped, so "a, ,b" gives [a, b]; null or empty input
        // gives an empty list.
        if (!TextUtils.isEmpty(urls)) {
            for (String url : urls.split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    list.add(url.trim());
                }
            }
        }
        return list;
    }

    /**
     * 补全网址：没有协议头的补上"http://"，不是网址时返回""
     */
    public static String getCompleteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        // The trimmed text is matched against Patterns.WEB_URL. The scheme test lower-cases the
        // text, so an uppercase scheme is kept as written and not doubled.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return "";
        }
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 手机号分段显示，如 13812345678 -> "138 1234 5678"
     */
    public static String phoneNumFormat(String phone) {
        // Any other length, or null, is returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * 是否是手机号
     */
    public static boolean isMobileNO(String mobile) {
        // Eleven digits: the first is 1 and the second is 3 to 9.
        return !TextUtils.isEmpty(mobile) && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 是否是邮箱
     */
    public static boolean isEmail(String email) {
        // The domain needs at least one dot, so "a@b" fails; the local part allows word
        // characters, dot, plus and hyphen.
        return !TextUtils.isEmpty(email)
                && Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$", email);
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isExistApp(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // gives the false result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
