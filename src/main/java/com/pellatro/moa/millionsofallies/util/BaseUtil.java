/*
 * Makes a placeholder view exactly as tall as the system status bar, so content below it starts
 * under the bar.
 */
package com.pellatro.moa.millionsofallies.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BaseUtil {
    /**
     * 把状态栏占位 view 设为状态栏的高度和给定的颜色
     */
    public static void setHeadTop(Activity activity, View view, int colorId) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A missing resource gives height 0, which collapses the placeholder instead of throwing.
        params.height = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        view.setLayoutParams(params);
        // colorId is a color resource id, not a color value.
        view.setBackgroundColor(activity.getResources().getColor(colorId));
    }
}
