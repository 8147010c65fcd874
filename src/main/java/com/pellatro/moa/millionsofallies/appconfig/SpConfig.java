/*
 * Each getInstance call wraps the app's "config" preferences, so all instances read and write the
 * same stored user.
 */
package com.pellatro.moa.millionsofallies.appconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pellatro.moa.millionsofallies.entity.LoginData;

/**
 * 本地保存的配置：登录用户以 JSON 存在 SharedPreferences 中
 */
public class SpConfig {
    private static final String USER_INFO = "user_info";
    private final SharedPreferences sp;

    private SpConfig(Context context) {
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static SpConfig getInstance(Context context) {
        // The application context is used so no activity is held; a new wrapper on each call still
        // reaches the same preferences.
        return new SpConfig(context.getApplicationContext());
    }

    public void saveUserInfo(LoginData data) {
        // apply writes to disk in the background, but a getUserInfo that follows already sees the
        // new value in memory.
        sp.edit().putString(USER_INFO, new Gson().toJson(data)).apply();
    }

    public LoginData getUserInfo() {
        // Before any save the stored string is null and Gson returns null, so callers get null
        // rather than an empty LoginData.
        return new Gson().fromJson(sp.getString(USER_INFO, null), LoginData.class);
    }
}
