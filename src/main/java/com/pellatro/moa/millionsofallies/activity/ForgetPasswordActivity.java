/*
 * Password-reset form that sends mobile and password to the forget-password endpoint and adds no
 * extra parameters.
 */
package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

public class ForgetPasswordActivity extends FormActivity {

    public ForgetPasswordActivity() {
        super("忘记密码", WebSite.FORGET_PASSWORD, "密码修改成功", "mobile", "password");
    }
}
