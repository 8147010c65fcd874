/*
 * Holds the endpoint URLs for item links, rebate recommendations, order submission and order lists
 * as public, non-final static strings.
 */
package com.pellatro.moa.millionsofallies.util;

import com.pellatro.moa.millionsofallies.appconfig.WebSite;

/**
 * 通用接口
 *
 */

public class CommonWeb {
    public static String ITEM_URL = "http://gameapi.shop.example/api/taobaoke/GetItemLink/";  //获取宝贝链接地址

    public static String TAOBAO_REBATE = "http://gameapi.shop.example/api/taobaoke/GetRecommend";  //淘宝返利

    /**
     * Joined with WebSite.HOST once, when this class initializes, unlike the two fixed-host URLs
     * above.
     */
    public static String COMMIT_ORDER = WebSite.HOST + "api/taobao/submitOrder";  //提交订单

    public static String TAOBAO_ORDER = WebSite.HOST + "api/taobao/getOrderList";  //获取订单列表
}
