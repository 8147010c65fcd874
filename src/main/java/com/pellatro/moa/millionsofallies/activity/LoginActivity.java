/*
 * Signs a user in either with a phone number or username plus password, or through WeChat, and
 * stores the returned user data through SpConfig. Both paths then read the device ID, which needs
 * READ_PHONE_STATE on API 23 and above, and post it to WebSite.LOGIN_JXW to get a utoken that is
 * merged into the saved user before the activity finishes. The type field decides which form key
 * and endpoint the login button uses. The WeChat path arrives as a VXInfo event on the EventBus,
 * which this activity joins in init and leaves in onDestroy. A WeChat account that reports
 * bindmobile 1 goes to VxBindPhoneActivity first, and its LoginData waits in the data field until
 * that screen returns RESULT_OK.
 */
package com.pellatro.moa.millionsofallies.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pellatro.moa.millionsofallies.R;
import com.pellatro.moa.millionsofallies.appconfig.LoginInfo;
import com.pellatro.moa.millionsofallies.appconfig.SpConfig;
import com.pellatro.moa.millionsofallies.appconfig.WebSite;
import com.pellatro.moa.millionsofallies.appconfig.WxConstant;
import com.pellatro.moa.millionsofallies.application.MyApplication;
import com.pellatro.moa.millionsofallies.entity.LoginData;
import com.pellatro.moa.millionsofallies.entity.UTokenInfo;
import com.pellatro.moa.millionsofallies.entity.VXInfo;
import com.pellatro.moa.millionsofallies.util.ActivityManager;
import com.pellatro.moa.millionsofallies.util.BaseUtil;
import com.pellatro.moa.millionsofallies.util.DialogUtil;
import com.pellatro.moa.millionsofallies.util.OkGoInterface;
import com.pellatro.moa.millionsofallies.util.OkGoUtil;
import com.pellatro.moa.millionsofallies.util.VXUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    //是否是手机号登录 0手机号 1账号
    private int type = 0;
    private LinearLayout loginIcon;
    private LinearLayout loginText;
    /**
     * Created by the first login attempt and reused by later ones; each failure callback dismisses
     * it when it is showing.
     */
    private DialogUtil loadDialog;
    private EditText etUsername;
    private EditText etPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    private Context mContext;
    private View linePhone;
    private View lineUserName;
    private TextView tvUserName;
    private TextView tvPhone;
    /**
     * True while the password is shown as plain text; the iv_see tap handler reads it and then
     * flips it.
     */
    private boolean passwordShown = false;
    private ImageView ivSee;
    private ImageView ivDelete;
    private TextView tvTitle;
    /**
     * Holds the WeChat login result between WeChatLogin and onActivityResult, which saves this
     * field rather than anything from the returned Intent.
     */
    private LoginData data;

    /**
     * Registers on the EventBus before building the views, so a VXInfo event can reach onEvent
     * while this screen is alive.
     */
    @Override
    public void init() {
        mContext = this;
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListener();

    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        ivSee = findViewById(R.id.iv_see);
        tvPhone = findViewById(R.id.tv_phone);
        tvUserName = findViewById(R.id.tv_username);
        linePhone = findViewById(R.id.line_phone);
        lineUserName = findViewById(R.id.line_username);
        ivDelete = findViewById(R.id.iv_delete);
        loginIcon = findViewById(R.id.login_icon);
        loginText = findViewById(R.id.login_text);
        BaseUtil.setHeadTop(this, findViewById(R.id.head_top), R.color.transparent);
        // On API 23 and above the layout extends under the status bar and the status bar icons
        // turn dark, to suit the transparent head_top set just before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The WeChat icon and label are made visible only when WxConstant.withWxLogin is true;
        // otherwise their visibility from the layout is left as it is.
        if (WxConstant.withWxLogin) {
            loginIcon.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
        }
    }


    private void initData() {
        tvTitle.setText("登录");
        ActivityManager.addActivity(this, "LoginActivity");
    }


    private void initListener() {
        findViewById(R.id.left_back).setOnClickListener(this);
        findViewById(R.id.iv_see).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.al_phone).setOnClickListener(this);
        findViewById(R.id.al_username).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);

        // Shows the clear button iv_delete only while the username field has text: typing one
        // character shows it, and deleting that character hides it again.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it works and reattaches afterwards, so nothing
                // done to the field inside this call can re-enter afterTextChanged.
                etUsername.removeTextChangedListener(this);
                if (etUsername.getText().toString().equals("")) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
                etUsername.addTextChangedListener(this);
            }
        });


        findViewById(R.id.tv_forget_password).setOnClickListener(this);

    }

    /**
     * Credentials are sent trimmed under the given key, and the password under "password". On
     * success the dialog stays open until getJxwToken completes; on failure it is dismissed.
     */
    private void Login(String key, String url) {
        // The first call only constructs the dialog and does not call show on it; later calls
        // reuse the same dialog and call show.
        if (loadDialog == null) {
            loadDialog = new DialogUtil(mContext);
        } else {
            loadDialog.show();
        }
        HashMap<String, String> map = OkGoUtil.getMap();
        map.put(key, etUsername.getText().toString().trim());
        map.put("password", etPassword.getText().toString().trim());
        OkGoUtil.post(mContext, url, map, false, new OkGoInterface() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // The user is saved before the utoken step so that getJxwToken can read it back
                // through getUserInfo and add the utoken to it.
                LoginInfo loginInfo = new Gson().fromJson(body, LoginInfo.class);
                LoginData data = loginInfo.getData();
                SpConfig.getInstance(mContext).saveUserInfo(data);
                ShowToast(mContext, "登录成功");
                // An empty LoginInfo is posted only as a signal that a login happened; it carries
                // no user data.
                EventBus.getDefault().post(new LoginInfo());
                getImei();
            }

            @Override
            public void onException(String e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Passes the device ID to getJxwToken. On API 23 and above, if READ_PHONE_STATE is not
     * granted, it requests the permission with code 123 instead, and onRequestPermissionsResult
     * calls this method again once the permission is granted.
     */
    private void getImei() {
        TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context
                .TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                    .READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                getJxwToken(phoneMgr.getDeviceId());
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .READ_PHONE_STATE}, 123);
            }
        } else {
            getJxwToken(phoneMgr.getDeviceId());
        }

    }

    /**
     * Posts the device ID with type 1. If the reply has data, the saved user is read back, given
     * the utoken and saved again. A successful request always finishes the activity, whether or
     * not a utoken came back; a failure only dismisses the dialog and leaves the screen open.
     */
    private void getJxwToken(String imei) {
        HashMap<String, String> map = OkGoUtil.getMap();
        map.put("type", "1");
        map.put("device", imei);
        OkGoUtil.post(mContext, WebSite.LOGIN_JXW, map, true, new OkGoInterface() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
                UTokenInfo info = new Gson().fromJson(body, UTokenInfo.class);
                if (info != null && info.getData() != null) {
                    String utoken = info.getData().getUtoken();
                    LoginData userInfo = SpConfig.getInstance(mContext).getUserInfo();
                    userInfo.setUtoken(utoken);
                    SpConfig.getInstance(mContext).saveUserInfo(userInfo);
                }
                finish();
            }

            @Override
            public void onException(String e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back: //点击返回
                finish();
                break;
            case R.id.tv_register: //点击注册
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.tv_forget_password: //点击忘记密码
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            // The empty checks look at the raw text, while Login sends trimmed text. A value made
            // only of spaces therefore passes here and is sent as an empty string.
            case R.id.btn_login: //点击登录
                if (etUsername.getText().toString().equals("")) {
                    if (type == 0) ShowToast(mContext, "请输入手机号码");
                    else if (type == 1) ShowToast(mContext, "请输入用户名");
                    return;
                }
                if (etPassword.getText().toString().equals("")) {
                    ShowToast(mContext, "请输入密码");
                    return;
                }
                // type 0 sends the field under mobile to WebSite.PHONE_LOGIN, and type 1 sends it
                // under username to WebSite.LOGIN.
                if (type == 0) {
                    Login("mobile", WebSite.PHONE_LOGIN);
                } else if (type == 1) {
                    Login("username", WebSite.LOGIN);
                }
                break;
            case R.id.iv_see:
                //判断与赋值交替
                if (passwordShown) {
                    //密码不可见
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //图片切换
                    ivSee.setImageResource(R.mipmap.show);
                    //光标位置
                    Editable text = etPassword.getText();
                    Selection.setSelection(text, text.length());
                } else {
                    ivSee.setImageResource(R.mipmap.blank);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    //光标位置
                    Editable text = etPassword.getText();
                    Selection.setSelection(text, text.length());
                }
                // Flipped after the branch, so the branch above acts on the state before this tap:
                // the first tap, with false, reveals the password.
                passwordShown = !passwordShown;
                break;
            // Switching tabs restyles the form and sets type, but keeps whatever text is already
            // entered.
            case R.id.al_phone:
                changeView(R.id.al_phone);
                type = 0;
                break;
            case R.id.al_username:
                changeView(R.id.al_username);
                type = 1;
                break;
            case R.id.iv_wx:  //点击微信
                loginVx();
                break;
            case R.id.iv_delete:  //点击删除
                etUsername.setText("");
                break;
        }

    }

    /**
     * The active tab gets main_text_color and a visible underline. The other tab gets
     * hint_text_color2 and an INVISIBLE underline, which still keeps its space in the layout.
     * setBounds is needed because setCompoundDrawables draws nothing for a drawable without
     * bounds, unlike the WithIntrinsicBounds variant.
     */
    private void changeView(int id) {
        if (id == R.id.al_phone) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_mobilephone);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            etUsername.setCompoundDrawables(drawable, null, null, null);
            tvPhone.setTextColor(getResources().getColor(R.color.main_text_color));
            linePhone.setVisibility(View.VISIBLE);
            tvUserName.setTextColor(getResources().getColor(R.color.hint_text_color2));
            lineUserName.setVisibility(View.INVISIBLE);
            etUsername.setHint("请输入您的手机号");
        } else if (id == R.id.al_username) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_name);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            etUsername.setCompoundDrawables(drawable, null, null, null);
            tvPhone.setTextColor(getResources().getColor(R.color.hint_text_color2));
            linePhone.setVisibility(View.INVISIBLE);
            tvUserName.setTextColor(getResources().getColor(R.color.main_text_color));
            lineUserName.setVisibility(View.VISIBLE);
            etUsername.setHint("请输入您的用户名");
        }
    }

    /**
     * 登录微信
     */
    private void loginVx() {
        // Stops with a toast when VXUtil reports no WeChat client, before any request is sent.
        if (!VXUtil.isWeixinAvilible(mContext)) {
            Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        wxLogin();
    }

    /**
     * Asks the WeChat app for authorization with scope snsapi_userinfo through the shared
     * MyApplication.mWxApi. The reply is not handled here; onEvent below takes a VXInfo code and
     * continues the login.
     */
    public void wxLogin() {
        //SendAuth 是微信的一个类,请自行导入
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        MyApplication.mWxApi.sendReq(req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 123 is the READ_PHONE_STATE code from getImei. A denial finishes without the utoken.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImei();
            } else {
                loadDialog.dismiss();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode given, EventBus delivers on the thread that posted the event. The code
     * carried by VXInfo is exchanged at WebSite.WECHAT_LOGIN.
     */
    @Subscribe
    public void onEvent(VXInfo data) {
        WeChatLogin(data.getCode());

    }

    private void WeChatLogin(String code) {
        if (loadDialog == null) {
            loadDialog = new DialogUtil(mContext);
        } else {
            loadDialog.show();
        }
        HashMap<String, String> map = OkGoUtil.getMap();
        map.put("code", code);
        OkGoUtil.post(mContext, WebSite.WECHAT_LOGIN, map, false, new OkGoInterface() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                LoginInfo loginInfo = new Gson().fromJson(body, LoginInfo.class);
                data = loginInfo.getData();
                // bindmobile 1 means a phone must be bound first: the token goes to
                // VxBindPhoneActivity under request code 123, and nothing is saved until
                // onActivityResult sees RESULT_OK. Any other value saves the user at once and
                // takes the same steps as a password login.
                if (data.getBindmobile() == 1) {
                    if (loadDialog.isShow()) {
                        loadDialog.dismiss();
                    }
                    Intent intent = new Intent(mContext, VxBindPhoneActivity.class);
                    intent.putExtra("token", data.getToken());
                    startActivityForResult(intent, 123);
                } else {
                    SpConfig.getInstance(mContext).saveUserInfo(data);
                    ShowToast(mContext, "登录成功");
                    EventBus.getDefault().post(new LoginInfo());
                    getImei();
                }
            }

            @Override
            public void onException(String e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (loadDialog.isShow()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Code 123 here is the bind-phone screen; the permission request also uses 123 but returns
     * through onRequestPermissionsResult instead. A result other than RESULT_OK leaves the user
     * unsaved and the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 123) {
            SpConfig.getInstance(mContext).saveUserInfo(this.data);
            ShowToast(mContext, "登录成功");
            EventBus.getDefault().post(new LoginInfo());
            getImei();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
