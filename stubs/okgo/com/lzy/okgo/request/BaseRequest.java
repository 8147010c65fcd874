/*
 * Stand-in for the OkGo library (see com.lzy.okgo.OkGo).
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

    /**
     * Answers on the main thread: onSuccess with the body of a 2xx reply, else onError, or with
     * REQUEST_FAILED_READ_CACHE onSuccess with the body of this request's last success.
     */
    public void execute(final StringCallback callback) {
        final String key = getClass().getSimpleName() + url + params;
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.client.newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    answer(call, response, response.isSuccessful() ? body : null,
                            new IOException("HTTP " + response.code()));
                } catch (IOException e) {
                    answer(call, response, null, e);
                }
            }

            private void answer(Call call, Response response, String body, Exception e) {
                if (body != null && cacheMode != null) {
                    // This stub keeps cached bodies only in process memory, while OkGo keeps its
                    // cache in a database that outlives the process.
                    OkGo.cache.put(key, body);
                } else if (body == null && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                    body = OkGo.cache.get(key);
                }
                final String s = body;
                main.post(() -> {
                    if (s != null) {
                        callback.onSuccess(s, call, response);
                    } else {
                        callback.onError(call, response, e);
                    }
                });
            }
        });
    }
}
