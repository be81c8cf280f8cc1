package com.velsavex.configs;

/**
 * SDK配置
 */
public class SdkConfig {
    public String adName = "XiaomiAd"; //日志标签
    public String screenOrientation = "portrait"; //游戏屏幕方向：portrait 或 landscape
}
