/*
 * Phone-binding form that asks only for a mobile number.
 */
package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

import java.util.HashMap;

/**
 * 微信用户绑定手机号，由 LoginActivity 带着 "token" 打开
 */
public class VxBindPhoneActivity extends FormActivity {

    public VxBindPhoneActivity() {
        super("绑定手机号", WebSite.BIND_MOBILE, "绑定成功", "mobile");
    }

    @Override
    public void putExtra(HashMap<String, String> map) {
        // The token from the launching intent, not the saved user's token, tells the server which
        // account to bind.
        map.put("token", getIntent().getStringExtra("token"));
    }
}
