package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

/**
 * 注册
 */
public class RegisterActivity extends FormActivity {

    @Override
    public String getTitleText() {
        return "注册";
    }

    @Override
    public String[] getFields() {
        return new String[]{"username", "mobile", "password"};
    }

    @Override
    public String getUrl() {
        return WebSite.REGISTER;
    }

    @Override
    public String getSuccessText() {
        return "注册成功";
    }
}
