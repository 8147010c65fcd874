/*
 * Drives the three FormActivity screens against the server. A registered or reset account must
 * then be able to log in, and every failure must keep its form open and show the server's message.
 * Every form is filled through all three inputs; hidden inputs accept text but the screen does not
 * read them.
 */
package com.pellatro.moa.millionsofallies;

import static com.pellatro.moa.millionsofallies.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pellatro.moa.millionsofallies.activity.*;
import com.pellatro.moa.millionsofallies.appconfig.WebSite;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FormTest extends AppTest {

    /**
     * Types into every input, visible or not, then submits; an empty string leaves a box blank, so
     * the first listed empty field shows its hint toast.
     */
    private static void fill(Activity form, String username, String mobile, String password) {
        type(form, R.id.et_username, username);
        type(form, R.id.et_mobile, mobile);
        type(form, R.id.et_password, password);
        click(form, R.id.btn_submit);
    }

    @Test
    public void registerThenLogin() throws Exception {
        grantPhoneState();
        LoginActivity login = startLogin(this);
        click(login, R.id.tv_register);
        // Robolectric records a started intent without launching it, so the test starts the
        // register screen from that intent itself.
        Activity register = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        fill(register, "r1", "13600000001", "pw");
        // isFinishing becomes true only in onSuccess, which runs once await idles the main looper.
        await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Switches the login screen to username mode, because r1 is a username.
        click(login, R.id.al_username);
        login(login, "r1", "pw");
        assertLoggedIn(login);
    }

    @Test
    public void forgottenPasswordThenLogin() throws Exception {
        // Seeds the account directly, so only the reset goes through the UI.
        post(WebSite.REGISTER, "username", "f1", "mobile", "13600000002", "password", "old");
        grantPhoneState();
        LoginActivity login = startLogin(this);
        click(login, R.id.tv_forget_password);
        Activity forget = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        // The reset form shows only mobile and password; the username box stays empty and is not
        // read.
        fill(forget, "", "13600000002", "new");
        await(forget::isFinishing);
        login(login, "13600000002", "new");
        assertLoggedIn(login);
    }

    @Test
    public void errorsKeepTheForm() throws Exception {
        post(WebSite.REGISTER, "username", "t1", "mobile", "13600000003", "password", "pw");
        Activity register = start(RegisterActivity.class, null);
        // With mobile empty the form refuses locally with the mobile hint, before any request is
        // sent.
        fill(register, "t1", "", "pw");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Username t1 already exists from the seed post, so the server refuses even with a new
        // mobile number.
        fill(register, "t1", "13600000004", "pw");
        await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

        Activity forget = start(ForgetPasswordActivity.class, null);
        // This mobile number was never registered, so the reset is refused by the server.
        fill(forget, "", "13600000009", "pw");
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        // Logs a WeChat code in directly to get a token for the bind screen's intent extra.
        String token = post(WebSite.WECHAT_LOGIN, "code", "wx-t").getAsJsonObject("data").get("token").getAsString();
        Activity bind = start(VxBindPhoneActivity.class, new Intent().putExtra("token", token));
        // 13600000003 already belongs to t1, so the server refuses to bind it again.
        fill(bind, "", "13600000003", "");
        await(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        // No failure path calls finish, so all three screens must still be open.
        assertFalse(register.isFinishing() || forget.isFinishing() || bind.isFinishing());
    }
}
