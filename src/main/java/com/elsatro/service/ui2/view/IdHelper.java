/*
 * Finds a drawable's resource id by its name in the app package; 0 means none was found.
 */
package com.elsatro.service.ui2.view;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class IdHelper {

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
