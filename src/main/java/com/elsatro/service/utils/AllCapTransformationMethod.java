/*
 * Display-only filter that draws each lowercase ASCII letter as its uppercase form; the two arrays
 * match by index, so both must keep 26 entries in the same order.
 */
package com.elsatro.service.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框中的小写字母显示成大写(如身份证号末位的x)，实际内容不变
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
