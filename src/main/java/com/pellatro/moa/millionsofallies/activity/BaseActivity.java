/*
 * Gives every screen the same startup order: the layout from getLayoutId is set first and init
 * runs after it, and ShowToast shows a short toast for subclasses.
 */
package com.pellatro.moa.millionsofallies.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 所有页面的基类：设置 getLayoutId() 的布局后调用 init()。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before init, because init implementations such as FormActivity's call
        // findViewById, which finds no views until a content view is set.
        setContentView(getLayoutId());
        init();
    }

    public abstract int getLayoutId();

    public abstract void init();

    public void ShowToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
