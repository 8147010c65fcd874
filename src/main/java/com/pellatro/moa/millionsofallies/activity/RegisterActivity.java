/*
 * Registration form; username, mobile and password are all required and are posted to the register
 * endpoint.
 */
package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

public class RegisterActivity extends FormActivity {

    public RegisterActivity() {
        super("注册", WebSite.REGISTER, "注册成功", "username", "mobile", "password");
    }
}
