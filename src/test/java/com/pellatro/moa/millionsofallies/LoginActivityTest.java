package com.pellatro.moa.millionsofallies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pellatro.moa.millionsofallies.activity.ForgetPasswordActivity;
import com.pellatro.moa.millionsofallies.activity.LoginActivity;
import com.pellatro.moa.millionsofallies.activity.RebateSearchDetailActivity;
import com.pellatro.moa.millionsofallies.activity.RegisterActivity;
import com.pellatro.moa.millionsofallies.activity.VxBindPhoneActivity;
import com.pellatro.moa.millionsofallies.appconfig.LoginInfo;
import com.pellatro.moa.millionsofallies.appconfig.SpConfig;
import com.pellatro.moa.millionsofallies.appconfig.WebSite;
import com.pellatro.moa.millionsofallies.entity.LoginData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private static final String DEVICE = "860000000000001";

    public static class LoginEvents {
        public int count;

        @Subscribe
        public void onEvent(LoginInfo info) {
            count++;
        }
    }

    private LoginActivity startLogin(boolean phoneStateGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (phoneStateGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
        return start(LoginActivity.class, null);
    }

    private String utokenOf(LoginData user) throws Exception {
        return post(WebSite.LOGIN_JXW, "token", user.getToken(), "type", "1", "device", DEVICE)
                .getAsJsonObject("data").get("utoken").getAsString();
    }

    @Test
    public void mobileLoginSavesUserWithDeviceUtokenAndFinishes() throws Exception {
        post(WebSite.REGISTER, "username", "mobileuser", "mobile", "13900000001", "password", "pw1");
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        try {
            LoginActivity login = startLogin(true);
            type(login, R.id.et_username, "13900000001");
            type(login, R.id.et_password, "pw1");
            click(login, R.id.btn_login);
            await(login::isFinishing);

            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, events.count);
            LoginData user = SpConfig.getInstance(login).getUserInfo();
            assertEquals(utokenOf(user), user.getUtoken());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void usernameLoginSavesUserAndFinishes() throws Exception {
        post(WebSite.REGISTER, "username", "nameuser", "mobile", "13900000002", "password", "pw2");
        LoginActivity login = startLogin(true);
        click(login, R.id.al_username);
        type(login, R.id.et_username, " nameuser ");
        type(login, R.id.et_password, "pw2");
        click(login, R.id.btn_login);
        await(login::isFinishing);

        LoginData user = SpConfig.getInstance(login).getUserInfo();
        assertEquals(utokenOf(user), user.getUtoken());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = startLogin(true);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        click(login, R.id.al_username);
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "someone");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginErrorsKeepTheScreenAndPermissionIsAskedFor() throws Exception {
        post(WebSite.REGISTER, "username", "erroruser", "mobile", "13900000003", "password", "pw3");
        LoginActivity login = startLogin(false);
        type(login, R.id.et_username, "13900000003");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "pw3");
        click(login, R.id.btn_login);
        ShadowActivity shadow = shadowOf(login);
        await(() -> shadow.getLastRequestedPermission() != null);
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);
        assertFalse(login.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(login::isFinishing);
        LoginData user = SpConfig.getInstance(login).getUserInfo();
        assertEquals(utokenOf(user), user.getUtoken());
    }

    @Test
    public void switchingTabsRestylesThem() {
        LoginActivity login = startLogin(true);
        TextView phone = login.findViewById(R.id.tv_phone);
        TextView username = login.findViewById(R.id.tv_username);
        EditText field = login.findViewById(R.id.et_username);
        int main = login.getResources().getColor(R.color.main_text_color);
        int hint = login.getResources().getColor(R.color.hint_text_color2);

        click(login, R.id.al_username);
        assertEquals(main, username.getCurrentTextColor());
        assertEquals(hint, phone.getCurrentTextColor());
        assertEquals(View.VISIBLE, login.findViewById(R.id.line_username).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.line_phone).getVisibility());
        assertEquals("请输入您的用户名", field.getHint().toString());
        assertEquals(R.mipmap.icon_name, shadowOf(field.getCompoundDrawables()[0]).getCreatedFromResId());

        click(login, R.id.al_phone);
        assertEquals(main, phone.getCurrentTextColor());
        assertEquals(hint, username.getCurrentTextColor());
        assertEquals(View.VISIBLE, login.findViewById(R.id.line_phone).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.line_username).getVisibility());
        assertEquals("请输入您的手机号", field.getHint().toString());
        assertEquals(R.mipmap.icon_mobilephone, shadowOf(field.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void eyeIconShowsAndHidesThePasswordKeepingTheCursorAtTheEnd() {
        LoginActivity login = startLogin(true);
        EditText password = login.findViewById(R.id.et_password);
        ImageView eye = login.findViewById(R.id.iv_see);
        type(login, R.id.et_password, "secret");
        password.setSelection(0);

        click(login, R.id.iv_see);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.blank, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(6, password.getSelectionStart());

        password.setSelection(0);
        click(login, R.id.iv_see);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.show, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(6, password.getSelectionStart());
    }

    @Test
    public void deleteIconClearsTheUsernameAndShowsOnlyWithText() {
        LoginActivity login = startLogin(true);
        View delete = login.findViewById(R.id.iv_delete);
        assertEquals(View.GONE, delete.getVisibility());
        type(login, R.id.et_username, "abc");
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(login, R.id.iv_delete);
        assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void backFinishesEachScreen() {
        Class<?>[] screens = {LoginActivity.class, RegisterActivity.class,
                ForgetPasswordActivity.class, VxBindPhoneActivity.class, RebateSearchDetailActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = start(screen.asSubclass(Activity.class), new Intent());
            click(activity, R.id.left_back);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
