/*
 * Receives WeChat's result intent, lets the static API handle dispatch it to onReq or onResp, and
 * then closes. Only a SendAuth response with ERR_OK becomes a VXInfo event on the default
 * EventBus; every other response is dropped.
 */
package com.pellatro.moa.millionsofallies.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pellatro.moa.millionsofallies.application.MyApplication;
import com.pellatro.moa.millionsofallies.entity.VXInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页面：授权成功时把 code 以 VXInfo 发给 LoginActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on MyApplication.onCreate having created mWxApi; the Application is created
        // before any activity.
        MyApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new VXInfo(((SendAuth.Resp) resp).code));
        }
        // Finishes on every response, including a cancel or a denial, so this screen never stays
        // on top.
        finish();
    }
}
