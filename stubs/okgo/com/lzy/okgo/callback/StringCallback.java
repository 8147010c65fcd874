/*
 * Stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Called on the main thread with the body of a 2xx reply; a failure or another status goes to
 * onError.
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
