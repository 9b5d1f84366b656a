/*
 * Slides a view horizontally to a target x over 300 ms using a nineoldandroids property animation.
 */
package com.elsatro.service.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画
 */
public class AnimUtil {

    /**
     * 把view从当前位置水平平移到x(px，相对父布局)
     */
    public static void startFromX(View view, float x) {
        ObjectAnimator.ofFloat(view, "x", x).setDuration(300).start();
    }
}
