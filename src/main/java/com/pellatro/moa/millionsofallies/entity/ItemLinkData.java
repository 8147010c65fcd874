/*
 * Gson shape of a reply that carries a code and a single link inside data.
 */
package com.pellatro.moa.millionsofallies.entity;

public class ItemLinkData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String link;

        public String getLink() {
            return link;
        }
    }
}
