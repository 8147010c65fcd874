/*
 * Static registry keyed by name; adding under a name already in use replaces the earlier activity,
 * and nothing here removes entries.
 */
package com.pellatro.moa.millionsofallies.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字记下打开的页面
 */
public class ActivityManager {
    private static Map<String, Activity> activities = new HashMap<>();

    public static void addActivity(Activity activity, String name) {
        activities.put(name, activity);
    }
}
