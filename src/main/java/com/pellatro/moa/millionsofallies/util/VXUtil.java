/*
 * Reports whether WeChat is installed by scanning every installed package for its package name and
 * stopping at the first match.
 */
package com.pellatro.moa.millionsofallies.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class VXUtil {
    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        // Flag 0 asks only for basic package information.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if ("com.tencent.mm".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }
}
