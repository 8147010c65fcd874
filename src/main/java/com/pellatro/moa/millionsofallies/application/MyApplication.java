/*
 * Creates the WeChat API handle once when the process starts and keeps it where other screens can
 * reach it.
 */
package com.pellatro.moa.millionsofallies.application;

import android.app.Application;

import com.pellatro.moa.millionsofallies.appconfig.WxConstant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    /**
     * Static so WXEntryActivity can reach it; it is set during Application.onCreate.
     */
    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        //注册到微信
        mWxApi = WXAPIFactory.createWXAPI(this, WxConstant.APP_ID, false);
        mWxApi.registerApp(WxConstant.APP_ID);
    }
}
