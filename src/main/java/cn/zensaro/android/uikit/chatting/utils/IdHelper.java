/*
 * Looks up an anim resource id by name in the app's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package cn.zensaro.android.uikit.chatting.utils;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class IdHelper {

    public static int getAnim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
