/*
 * Gson fills the private fields directly, so there are no setters; only data has a getter.
 */
package com.pellatro.moa.millionsofallies.appconfig;

import com.pellatro.moa.millionsofallies.entity.LoginData;

/**
 * 登录接口的返回，也作为登录成功的事件
 */
public class LoginInfo {
    private int code;
    private String msg;
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
