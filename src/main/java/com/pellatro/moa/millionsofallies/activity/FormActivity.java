package com.pellatro.moa.millionsofallies.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatro.moa.millionsofallies.R;
import com.pellatro.moa.millionsofallies.util.OkGoInterface;
import com.pellatro.moa.millionsofallies.util.OkGoUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 注册、忘记密码、绑定手机号共用的表单页面：显示 getFields() 的输入框，
 * 都填写后提交到 getUrl()，成功时提示 getSuccessText() 并以 RESULT_OK 关闭，失败时留在本页。
 */
public abstract class FormActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    @Override
    public int getLayoutId() {
        return R.layout.activity_form;
    }

    public abstract String getTitleText();

    /**
     * 提交的参数名："username"、"mobile"、"password"
     */
    public abstract String[] getFields();

    public abstract String getUrl();

    public abstract String getSuccessText();

    /**
     * 表单以外要一起提交的参数
     */
    public void putExtra(HashMap<String, String> map) {
    }

    @Override
    public void init() {
        mContext = this;
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
        for (String field : getFields()) {
            getEditText(field).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.left_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private EditText getEditText(String field) {
        if (field.equals("username")) {
            return (EditText) findViewById(R.id.et_username);
        } else if (field.equals("mobile")) {
            return (EditText) findViewById(R.id.et_mobile);
        }
        return (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back: //点击返回
                finish();
                break;
            case R.id.btn_submit: //点击提交
                submit();
                break;
        }
    }

    private void submit() {
        HashMap<String, String> map = OkGoUtil.getMap();
        for (String field : getFields()) {
            EditText editText = getEditText(field);
            if (editText.getText().toString().equals("")) {
                //提示即输入框的 hint，如 请输入手机号码
                ShowToast(mContext, editText.getHint().toString());
                return;
            }
            map.put(field, editText.getText().toString().trim());
        }
        putExtra(map);
        OkGoUtil.post(mContext, getUrl(), map, false, new OkGoInterface() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                ShowToast(mContext, getSuccessText());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onException(String e) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
            }
        });
    }
}
