/*
 * Callback contract for OkGoUtil.post; the toast is already shown before either failure hook runs,
 * so implementations need not show it again.
 */
package com.pellatro.moa.millionsofallies.util;

import okhttp3.Call;
import okhttp3.Response;

/**
 * OkGoUtil.post 的回调：code 为 0 走 onSuccess，其他 code 走 onException，网络失败走 onError
 */
public interface OkGoInterface {
    void onSuccess(String body, Call call, Response response);

    /**
     * e is the server's msg text, not an exception.
     */
    void onException(String e);

    void onError(Call call, Response response, Exception e);
}
