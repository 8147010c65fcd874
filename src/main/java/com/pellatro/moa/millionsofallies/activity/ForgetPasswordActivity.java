package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

/**
 * 忘记密码：按手机号设置新密码
 */
public class ForgetPasswordActivity extends FormActivity {

    @Override
    public String getTitleText() {
        return "忘记密码";
    }

    @Override
    public String[] getFields() {
        return new String[]{"mobile", "password"};
    }

    @Override
    public String getUrl() {
        return WebSite.FORGET_PASSWORD;
    }

    @Override
    public String getSuccessText() {
        return "密码修改成功";
    }
}
