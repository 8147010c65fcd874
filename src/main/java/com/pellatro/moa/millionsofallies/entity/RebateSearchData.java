/*
 * Gson shape of one search page: data is the list of rows the adapter shows.
 */
package com.pellatro.moa.millionsofallies.entity;

import java.util.List;

public class RebateSearchData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String goodsId;
        private String title;
        /**
         * Kept as a string and displayed as sent, so no number formatting or rounding is applied.
         */
        private String price;

        public String getGoodsId() {
            return goodsId;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
