/*
 * Pairs each ad event name in the nested key class with an outer constant of the same name holding
 * its readable description. The events cover banner and interstitial totals, show success, show
 * error, no data, click and close.
 */
package com.velsavex.configs;

/**
 * 上报给游戏的广告事件：key 为事件名，同名常量为事件说明
 */
public class AdEventConfig {

    /**
     * Each value equals its field name exactly, so the string sent matches the constant name.
     */
    public static class key {
        public static final String banner_show_all = "banner_show_all";
        public static final String native_banner_show_success = "native_banner_show_success";
        public static final String native_banner_show_error = "native_banner_show_error";
        public static final String native_banner_no_data = "native_banner_no_data";
        public static final String native_banner_click_success = "native_banner_click_success";
        public static final String native_banner_close = "native_banner_close";
        /**
         * The intersititial spelling is part of the event string itself; changing it changes the
         * names the receiver gets.
         */
        public static final String intersititial_show_all = "intersititial_show_all";
        public static final String native_intersititial_show_success = "native_intersititial_show_success";
        public static final String native_intersititial_show_error = "native_intersititial_show_error";
        public static final String native_intersititial_no_data = "native_intersititial_no_data";
        public static final String native_intersititial_click_success = "native_intersititial_click_success";
        public static final String native_intersititial_close = "native_intersititial_close";
    }

    /**
     * These share names with the key fields, so AdEventConfig.banner_show_all is description text
     * while AdEventConfig.key.banner_show_all is the event name.
     */
    public static final String banner_show_all = "Banner广告展示";
    public static final String native_banner_show_success = "原生Banner广告展示成功";
    public static final String native_banner_show_error = "原生Banner广告展示失败";
    public static final String native_banner_no_data = "原生Banner广告无数据";
    public static final String native_banner_click_success = "原生Banner广告点击";
    public static final String native_banner_close = "原生Banner广告关闭";
    public static final String intersititial_show_all = "插屏广告展示";
    public static final String native_intersititial_show_success = "原生插屏广告展示成功";
    public static final String native_intersititial_show_error = "原生插屏广告展示失败";
    public static final String native_intersititial_no_data = "原生插屏广告无数据";
    public static final String native_intersititial_click_success = "原生插屏广告点击";
    public static final String native_intersititial_close = "原生插屏广告关闭";
}
