/*
 * Every endpoint URL is HOST plus a path, so changing HOST moves all of them at once. The forms
 * and the tests send form POSTs to these addresses.
 */
package com.pellatro.moa.millionsofallies.appconfig;

/**
 * 服务器接口地址
 */
public class WebSite {
    /**
     * Ends with "/", as CommonWeb appends paths to it.
     */
    public static final String HOST = "http://api.example/";

    public static final String PHONE_LOGIN = HOST + "api/user/phoneLogin";  //手机号登录

    public static final String LOGIN = HOST + "api/user/login";  //用户名登录

    /**
     * The tests post token, type and device here, then compare the returned utoken with the one
     * saved for the user.
     */
    public static final String LOGIN_JXW = HOST + "api/user/jxwLogin";  //获取utoken

    public static final String WECHAT_LOGIN = HOST + "api/user/wechatLogin";  //微信登录

    public static final String BIND_MOBILE = HOST + "api/user/bindMobile";  //微信用户绑定手机号

    public static final String REGISTER = HOST + "api/user/register";  //注册

    public static final String FORGET_PASSWORD = HOST + "api/user/forgetPassword";  //忘记密码
}
