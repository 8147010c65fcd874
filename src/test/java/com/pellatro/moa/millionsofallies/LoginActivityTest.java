/*
 * Exercises LoginActivity from end to end: phone and username login against the server, local
 * refusal of empty inputs, the READ_PHONE_STATE request and its denial, tab restyling, the
 * password eye, the clear icon, and the back button on every screen. The helpers are static so
 * FormTest can reuse them. startLogin fixes the device id so the expected utoken can be computed
 * again afterwards.
 */
package com.pellatro.moa.millionsofallies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.*;

import com.pellatro.moa.millionsofallies.activity.*;
import com.pellatro.moa.millionsofallies.appconfig.*;
import com.pellatro.moa.millionsofallies.entity.LoginData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * EventBus subscriber that counts LoginInfo posts, used to check that a successful login is
     * announced exactly once.
     */
    public static class LoginEvents {
        /**
         * Public so the test can read it after unregistering.
         */
        public int count;

        @Subscribe
        public void onEvent(LoginInfo info) {
            count++;
        }
    }

    static void grantPhoneState() {
        // Tests that skip this grant see the permission request instead, as
        // wrongPasswordStaysAndPhoneStateIsAskedFor checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static LoginActivity startLogin(AppTest test) {
        Context app = RuntimeEnvironment.getApplication();
        // Fixed device id, which assertLoggedIn reuses as the device parameter when it asks the
        // server for the expected utoken.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86001");
        return test.start(LoginActivity.class, null);
    }

    /**
     * Both tabs use et_username, so the active tab decides whether the text is read as a mobile
     * number or a username.
     */
    static void login(LoginActivity login, String name, String password) {
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /**
     * The screen finishes with the user saved, holding the utoken of its token and device.
     */
    static void assertLoggedIn(LoginActivity login) throws Exception {
        // Waits for the login screen to close, then reads the saved user through SpConfig.
        await(login::isFinishing);
        LoginData user = SpConfig.getInstance(login).getUserInfo();
        // Computes the utoken again from the saved token, type 1 and the device id set in
        // startLogin; a mismatch means the screen saved the wrong utoken or none at all.
        assertEquals(post(WebSite.LOGIN_JXW, "token", user.getToken(), "type", "1", "device", "86001")
                .getAsJsonObject("data").get("utoken").getAsString(), user.getUtoken());
    }

    @Test
    public void mobileLogin() throws Exception {
        // Seeds the account directly so only the login goes through the UI.
        post(WebSite.REGISTER, "username", "m1", "mobile", "13900000001", "password", "pw1");
        LoginEvents events = new LoginEvents();
        // Registered before the login so its LoginInfo event is counted, and unregistered
        // afterwards so later tests' events are not counted.
        EventBus.getDefault().register(events);
        grantPhoneState();
        LoginActivity login = startLogin(this);
        login(login, "13900000001", "pw1");
        assertLoggedIn(login);
        EventBus.getDefault().unregister(events);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // One successful login must post exactly one event.
        assertEquals(1, events.count);
    }

    @Test
    public void usernameLogin() throws Exception {
        post(WebSite.REGISTER, "username", "n1", "mobile", "13900000002", "password", "pw2");
        grantPhoneState();
        LoginActivity login = startLogin(this);
        click(login, R.id.al_username);
        // A username with spaces around it must still log in.
        login(login, " n1 ", "pw2");
        assertLoggedIn(login);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // No permission is granted here, because empty inputs are refused before any request is
        // sent.
        LoginActivity login = startLogin(this);
        // The phone tab is active at start, so the first refusal asks for the mobile number.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Switching to the username tab changes which message an empty box produces.
        click(login, R.id.al_username);
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // With a username but no password, the password message comes next, so the username is
        // checked before the password.
        type(login, R.id.et_username, "n1");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordStaysAndPhoneStateIsAskedFor() throws Exception {
        post(WebSite.REGISTER, "username", "e1", "mobile", "13900000003", "password", "pw3");
        LoginActivity login = startLogin(this);
        // A wrong password must come back as the server's message and leave the screen open.
        login(login, "13900000003", "wrong");
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        login(login, "13900000003", "pw3");
        await(() -> shadowOf(login).getLastRequestedPermission() != null);
        // The screen must ask for the permission with request code 123 and stay open while waiting
        // for the answer.
        assertEquals(123, shadowOf(login).getLastRequestedPermission().requestCode);
        assertFalse(login.isFinishing());
        // -1 is PERMISSION_DENIED; a denial must close the login screen without logging in.
        login.onRequestPermissionsResult(123, new String[0], new int[]{-1});
        assertTrue(login.isFinishing());
        // A new login screen with the same device id retries the same credentials.
        LoginActivity again = startLogin(this);
        login(again, "13900000003", "pw3");
        await(() -> shadowOf(again).getLastRequestedPermission() != null);
        grantPhoneState();
        // new int[1] holds 0, PERMISSION_GRANTED, and the grant is recorded first so the retry
        // sees the permission and completes the login.
        again.onRequestPermissionsResult(123, new String[0], new int[1]);
        assertLoggedIn(again);
    }

    @Test
    public void tabsRestyle() {
        LoginActivity login = startLogin(this);
        EditText field = login.findViewById(R.id.et_username);
        TextView phone = login.findViewById(R.id.tv_phone);
        // The phone tab starts active, so its text color is the active color that the username tab
        // must take over.
        int main = phone.getCurrentTextColor();
        // Switching tabs must move the active color, the underline, the hint and the left icon
        // together.
        click(login, R.id.al_username);
        assertEquals(main, ((TextView) login.findViewById(R.id.tv_username)).getCurrentTextColor());
        assertNotEquals(main, phone.getCurrentTextColor());
        assertEquals(View.VISIBLE, login.findViewById(R.id.line_username).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.line_phone).getVisibility());
        assertEquals("请输入您的用户名", field.getHint().toString());
        // Index 0 is the left compound drawable, identified by the mipmap it was created from.
        assertEquals(R.mipmap.icon_name, shadowOf(field.getCompoundDrawables()[0]).getCreatedFromResId());
        click(login, R.id.al_phone);
        assertEquals(main, phone.getCurrentTextColor());
        assertEquals("请输入您的手机号", field.getHint().toString());
        assertEquals(R.mipmap.icon_mobilephone, shadowOf(field.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void eyeShowsAndHidesPassword() {
        LoginActivity login = startLogin(this);
        EditText password = login.findViewById(R.id.et_password);
        ImageView eye = login.findViewById(R.id.iv_see);
        type(login, R.id.et_password, "secret");
        // The cursor is set to 0 first, so the check below proves the toggle moves it to the end,
        // which is 6 for "secret".
        password.setSelection(0);
        click(login, R.id.iv_see);
        // First click reveals the text: HideReturnsTransformationMethod shows the characters and
        // the eye switches to the blank image.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.blank, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(6, password.getSelectionStart());
        // A second click masks the text again and brings back the show image.
        click(login, R.id.iv_see);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.show, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteIconClearsUsername() {
        LoginActivity login = startLogin(this);
        View delete = login.findViewById(R.id.iv_delete);
        // Typing makes the clear icon visible.
        type(login, R.id.et_username, "abc");
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Clearing must empty the username box and hide the icon with GONE, not INVISIBLE.
        click(login, R.id.iv_delete);
        assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void backFinishesEachScreen() {
        // Every screen with a left_back control must finish when it is clicked.
        for (Class<?> screen : new Class<?>[]{LoginActivity.class, RegisterActivity.class,
                ForgetPasswordActivity.class, VxBindPhoneActivity.class, RebateSearchDetailActivity.class}) {
            // An empty Intent is passed instead of null, so screens that read extras get null
            // values rather than failing on a null intent.
            Activity activity = start(screen.asSubclass(Activity.class), new Intent());
            click(activity, R.id.left_back);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
