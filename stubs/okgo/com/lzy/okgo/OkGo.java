/*
 * Stand-in for the OkGo HTTP library, which no registry serves: only the members that this app
 * calls, doing the real work over OkHttp 3.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkGo {
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Body of each request's last success, for CacheMode.REQUEST_FAILED_READ_CACHE.
     */
    public static final Map<String, String> cache = Collections.synchronizedMap(new HashMap<>());

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
