/*
 * Builds a form POST from a map and passes the reply on to an OkGoInterface after showing any
 * failure toast itself, so callers only react to the outcome. Only code and msg are read here;
 * each caller decodes data from the raw body into its own entity.
 */
package com.pellatro.moa.millionsofallies.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.pellatro.moa.millionsofallies.appconfig.SpConfig;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求：服务器返回 {"code","msg","data"}，code 为 0 表示成功
 */
public class OkGoUtil {

    /**
     * Returns a new map on every call, so two callers never share parameters.
     */
    public static HashMap<String, String> getMap() {
        return new HashMap<>();
    }

    /**
     * withToken 为 true 时带上已保存用户的 token
     */
    public static void post(final Context context, String url, HashMap<String, String> map,
                            boolean withToken, final OkGoInterface callback) {
        if (withToken) {
            // Adds the token to the caller's map, where it remains after the call; a user must
            // already be saved.
            map.put("token", SpConfig.getInstance(context).getUserInfo().getToken());
        }
        PostRequest request = OkGo.post(url);
        // Each map entry becomes one form parameter with the same key.
        for (String key : map.keySet()) {
            request.params(key, map.get(key));
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The body is parsed only to read code and msg; the untouched string s goes to
                // onSuccess.
                JsonObject json = new Gson().fromJson(s, JsonObject.class);
                if (json.get("code").getAsInt() == 0) {
                    callback.onSuccess(s, call, response);
                } else {
                    // For example, a reply with code 1 and msg "x" toasts "x" and then calls
                    // onException("x").
                    String msg = json.get("msg").getAsString();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    callback.onException(msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // This runs when no usable reply arrives, for example when the connection is
                // refused.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                callback.onError(call, response, e);
            }
        });
    }
}
