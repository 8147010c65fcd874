/*
 * One screen serves several forms. A subclass passes a title, an endpoint, a success text and
 * field keys, and init reveals only those inputs. A submit click checks the inputs in the given
 * order, adds the putExtra parameters and posts them without the saved token. The field keys are
 * also the request parameter names, and getEditText uses them to pick the input box. Server errors
 * and network failures are toasted by OkGoUtil and leave the form open.
 */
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
 * 注册、忘记密码、绑定手机号共用的表单：fields 的输入框都填写后提交到 url，
 * 成功时提示 success 并以 RESULT_OK 关闭，失败时留在本页。
 */
public abstract class FormActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself, so the anonymous callback below can pass it to ShowToast; inside
     * that callback, this refers to the callback.
     */
    private Context mContext;
    private String title;
    private String url;
    private String success;
    //"username"、"mobile"、"password"
    private String[] fields;

    /**
     * Subclasses call this from their no-argument constructor, which Android needs to create the
     * activity; the order of fields is the order in which empty inputs are reported.
     */
    public FormActivity(String title, String url, String success, String... fields) {
        this.title = title;
        this.url = url;
        this.success = success;
        this.fields = fields;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_form;
    }

    @Override
    public void init() {
        mContext = this;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Only the listed inputs are made visible; the others keep their layout visibility and are
        // never read.
        for (String field : fields) {
            getEditText(field).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.left_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * 表单以外要一起提交的参数
     */
    public void putExtra(HashMap<String, String> map) {
    }

    /**
     * Any key other than username or mobile, not only password, gets the password box.
     */
    private EditText getEditText(String field) {
        if (field.equals("username")) {
            return findViewById(R.id.et_username);
        } else if (field.equals("mobile")) {
            return findViewById(R.id.et_mobile);
        }
        return findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        // Back and submit share this listener, so the view id decides; any click that is not back
        // is treated as a submit.
        if (v.getId() == R.id.left_back) {
            finish();
            return;
        }
        // A new map is built on every click, so a rejected attempt leaves no parameters behind.
        HashMap<String, String> map = OkGoUtil.getMap();
        for (String field : fields) {
            EditText editText = getEditText(field);
            // The first empty box in fields order stops the submit; for example, register with
            // both mobile and password empty reports only the mobile hint.
            if (editText.getText().toString().equals("")) {
                //提示即输入框的 hint
                ShowToast(mContext, editText.getHint().toString());
                return;
            }
            // The value is stored trimmed under its field key, so input typed as " r1 " is sent as
            // "r1".
            map.put(field, editText.getText().toString().trim());
        }
        // This runs after the form values are added, so a subclass key equal to a field name would
        // overwrite that field's value.
        putExtra(map);
        // With false, no saved token is added; VxBindPhoneActivity supplies a token through
        // putExtra instead.
        OkGoUtil.post(mContext, url, map, false, new OkGoInterface() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                ShowToast(mContext, success);
                // RESULT_OK lets the opening screen tell a completed form from a back press, which
                // finishes without setting a result.
                setResult(RESULT_OK);
                finish();
            }

            // Both failure hooks are empty because OkGoUtil has already shown the server message
            // or the network toast; staying here lets the user correct the input and resubmit.
            @Override
            public void onException(String e) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
            }
        });
    }
}
