package com.pellatro.moa.millionsofallies.appconfig;

/**
 * 微信配置
 */
public class WxConstant {
    //是否显示微信登录
    public static boolean withWxLogin = true;

    //微信开放平台的AppID
    public static final String APP_ID = "wx0000000000000000";
}
