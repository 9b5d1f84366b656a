/*
 * Process-wide registry of live activities in the order they were added, reached through a lazily
 * created singleton. Callers add and remove activities themselves. Finishing by class and
 * finishing all both call finish on each match and take it off the stack at once.
 */
package com.elsatro.service.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理：基类在onCreate时加入、onDestroy时移除，用于按类关闭页面或全部关闭
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除(不关闭)
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭指定类名的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Exact class match only: a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // stack is being walked.
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 取栈中指定类的Activity，没有时返回null
     */
    public Activity getActivity(Class<?> cls) {
        // Walks from the oldest entry, so the first-added match is returned.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
