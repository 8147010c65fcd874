/*
 * Gson shape of the utoken reply, read through data.utoken, the same path the tests read from raw
 * JSON.
 */
package com.pellatro.moa.millionsofallies.entity;

public class UTokenInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String utoken;

        public String getUtoken() {
            return utoken;
        }
    }
}
