/*
 * Saved login user: token and bindmobile come from the login reply, and utoken has a setter so it
 * can be filled in from a separate reply.
 */
package com.pellatro.moa.millionsofallies.entity;

/**
 * 登录用户
 */
public class LoginData {
    private String token;
    private String utoken;
    //1 微信用户还未绑定手机号
    private int bindmobile;

    public String getToken() {
        return token;
    }

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public int getBindmobile() {
        return bindmobile;
    }
}
