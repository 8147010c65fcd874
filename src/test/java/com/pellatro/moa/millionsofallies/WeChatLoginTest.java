/*
 * Drives WeChat login end to end under Robolectric. wxLogin installs a package named
 * com.tencent.mm, taps the WeChat icon and checks that a screen of that package is launched for a
 * result. It then plays WeChat's answer by handing a SendAuth.Resp carrying the given code to
 * WXEntryActivity. The tests check three cases: the toast shown when WeChat is absent, a new code
 * that must pass through VxBindPhoneActivity before login completes, and a code already bound to a
 * mobile that logs in at once.
 */
package com.pellatro.moa.millionsofallies;

import static com.pellatro.moa.millionsofallies.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.pellatro.moa.millionsofallies.activity.*;
import com.pellatro.moa.millionsofallies.appconfig.WebSite;
import com.pellatro.moa.millionsofallies.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class WeChatLoginTest extends AppTest {

    private LoginActivity wxLogin(String code) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Without this package the tap only shows the not-installed toast, as
        // withoutWeChatInstalled checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        grantPhoneState();
        LoginActivity login = startLogin(this);
        click(login, R.id.iv_wx);
        // getNext removes the launched intent from the queue, so the later checks see only screens
        // started after this one.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getPackageName());
        // WeChat's part: its answer reaches the entry activity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return login;
    }

    @Test
    public void withoutWeChatInstalled() {
        click(startLogin(this), R.id.iv_wx);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newWeChatUserBindsPhoneThenIsSaved() throws Exception {
        LoginActivity login = wxLogin("wx-new");
        // The bind screen starts only after the login reply arrives asynchronously, so the test
        // polls for it.
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult bind = shadowOf(login).getNextStartedActivityForResult();
        VxBindPhoneActivity bindPhone = start(VxBindPhoneActivity.class, bind.intent);
        type(bindPhone, R.id.et_mobile, "13700000001");
        click(bindPhone, R.id.btn_submit);
        await(bindPhone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bindPhone).getResultCode());
        assertFalse(login.isFinishing());
        // Robolectric does not pass the bind screen's result back by itself, so the test delivers
        // RESULT_OK to the login screen, which must still be open.
        shadowOf(login).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertLoggedIn(login);
    }

    @Test
    public void boundWeChatUserIsSavedAtOnce() throws Exception {
        // The first login with this code creates the account, and binding a mobile to its token
        // makes the later wxLogin find a user that already has a mobile.
        String token = post(WebSite.WECHAT_LOGIN, "code", "wx-bound").getAsJsonObject("data").get("token").getAsString();
        post(WebSite.BIND_MOBILE, "token", token, "mobile", "13700000002");
        LoginActivity login = wxLogin("wx-bound");
        assertLoggedIn(login);
        // Null means nothing was launched after the WeChat screen that wxLogin already took from
        // the queue.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
