/*
 * Stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private CacheMode cacheMode;

    BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    abstract Request buildRequest();

    public void execute(final StringCallback callback) {
        final String cacheKey = getClass().getSimpleName() + " " + url + " " + params;
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.client.newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    fail(call, response, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                if (cacheMode != null) {
                    synchronized (OkGo.cache) {
                        OkGo.cache.put(cacheKey, body);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                    }
                });
            }

            private void fail(final Call call, final Response response, final Exception e) {
                final String cached;
                synchronized (OkGo.cache) {
                    cached = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                            ? OkGo.cache.get(cacheKey) : null;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cached != null) {
                            callback.onSuccess(cached, call, response);
                        } else {
                            callback.onError(call, response, e);
                        }
                    }
                });
            }
        });
    }
}
