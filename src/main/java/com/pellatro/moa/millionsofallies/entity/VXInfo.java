/*
 * EventBus message that carries one WeChat authorization code from WXEntryActivity.
 */
package com.pellatro.moa.millionsofallies.entity;

/**
 * 微信授权返回的 code
 */
public class VXInfo {
    private String code;

    public VXInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
