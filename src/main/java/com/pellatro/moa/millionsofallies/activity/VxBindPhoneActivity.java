package com.pellatro.moa.millionsofallies.activity;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

import java.util.HashMap;

/**
 * 微信用户绑定手机号，由 LoginActivity 带着 "token" 打开，成功时返回 RESULT_OK
 */
public class VxBindPhoneActivity extends FormActivity {

    @Override
    public String getTitleText() {
        return "绑定手机号";
    }

    @Override
    public String[] getFields() {
        return new String[]{"mobile"};
    }

    @Override
    public String getUrl() {
        return WebSite.BIND_MOBILE;
    }

    @Override
    public String getSuccessText() {
        return "绑定成功";
    }

    @Override
    public void putExtra(HashMap<String, String> map) {
        map.put("token", getIntent().getStringExtra("token"));
    }
}
