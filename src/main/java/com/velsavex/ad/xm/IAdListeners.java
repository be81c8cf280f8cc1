/*
 * Contract through which the game receives ad events as key/value strings.
 */
package com.velsavex.ad.xm;

/**
 * 广告事件回调，由游戏实现并传入
 */
public interface IAdListeners {
    void sendEvent(String key, String value);
}
