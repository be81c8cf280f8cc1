/*
 * Loads native banner, image native banner and native interstitial ads by placement index,
 * creating one ad object per placement id on first use and reusing it later. Each ad object gets
 * this instance along with its own index. Callers step through placements by index; once the index
 * reaches the id count, a log line reports that all placements were tried and nothing loads. The
 * last requested banner size is kept so showBanner can restart the banner chain at index 0 with
 * that size.
 */
package com.velsavex.ad.xm;

import android.app.Activity;

import com.velsavex.common.LogUtil;
import com.velsavex.jni.JNIHelper;

/**
 * 小米原生广告入口：按广告位顺序展示原生Banner、图片原生Banner和原生插屏
 */
public class XiaomiAd {
    /**
     * These three are static, so every XiaomiAd instance shares them, unlike the instance fields
     * below.
     */
    public static int nativeInterstitialConunt = 0; //原生插屏展示次数
    public static int nativeStyleLevel = 1; //每展示几次换一个插屏样式
    public static int default_layout = 0; //当前插屏样式位置

    public boolean isShowBanner = false;
    public long _closeBannerTime = 0;
    public int requestInterstitialCount = 0; //原生插屏请求次数
    public IAdListeners _iAdListeners;

    private Activity mActivity;
    private String[] nativeBannerIds;
    private String[] imageNativeBannerIds;
    private String[] nativeInterstitialIds;
    private NewNativeBannerAd[] nativeBannerAds;
    private NewImageNativeBannerAd[] imageNativeBannerAds;
    private NewNativeInterstitialAd[] nativeInterstitialAds;
    /**
     * The 180 defaults apply only when showBanner runs before any banner show call has stored a
     * size.
     */
    private int bannerHeight = 180; //最后一次请求的Banner高度
    private int bannerWidth = 180; //最后一次请求的Banner宽度

    public XiaomiAd(Activity activity, IAdListeners iAdListeners, String[] nativeBannerIds,
                    String[] imageNativeBannerIds, String[] nativeInterstitialIds) {
        this.mActivity = activity;
        this._iAdListeners = iAdListeners;
        this.nativeBannerIds = nativeBannerIds;
        this.imageNativeBannerIds = imageNativeBannerIds;
        this.nativeInterstitialIds = nativeInterstitialIds;
        // Each ad array matches its id array in length, so index i pairs id i with ad object i;
        // all three id arrays must be non-null.
        nativeBannerAds = new NewNativeBannerAd[nativeBannerIds.length];
        imageNativeBannerAds = new NewImageNativeBannerAd[imageNativeBannerIds.length];
        nativeInterstitialAds = new NewNativeInterstitialAd[nativeInterstitialIds.length];
    }

    /**
     * 展示第 index 个原生Banner广告位
     */
    public void showNewNativeBannerAd(int height, int width, int index) {
        // The size is stored before the range check, so even a call past the last placement
        // changes the size showBanner reuses.
        bannerHeight = height;
        bannerWidth = width;
        if (index >= nativeBannerIds.length) {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告位已全部尝试");
            return;
        }
        if (nativeBannerAds[index] == null) {
            // The constructor receives only the height of the first call for this slot; later
            // calls pass the new size to loadNativeAd alone.
            nativeBannerAds[index] = new NewNativeBannerAd(this, mActivity, nativeBannerIds[index], height, index);
        }
        nativeBannerAds[index].loadNativeAd(height, width);
    }

    /**
     * 展示第 index 个图片原生Banner广告位
     */
    public void showImageNativeBannerAd(int height, int width, int index) {
        bannerHeight = height;
        bannerWidth = width;
        if (index >= imageNativeBannerIds.length) {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "图片原生Banner广告位已全部尝试");
            return;
        }
        if (imageNativeBannerAds[index] == null) {
            imageNativeBannerAds[index] = new NewImageNativeBannerAd(this, mActivity, imageNativeBannerIds[index], height, index);
        }
        // The same height rule applies here: only the first call's height reaches the constructor.
        imageNativeBannerAds[index].loadNativeAd(height, width, true);
    }

    /**
     * 展示第 index 个原生插屏广告位，index 为 0 时算一次新请求
     */
    public void showNewNativeInterstitialAd(int index) {
        if (index >= nativeInterstitialIds.length) {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生插屏广告位已全部尝试");
            return;
        }
        // Only index 0 counts, so one request that moves through placements 0, 1 and 2 adds one to
        // requestInterstitialCount, not three.
        if (index == 0) {
            requestInterstitialCount++;
        }
        if (nativeInterstitialAds[index] == null) {
            nativeInterstitialAds[index] = new NewNativeInterstitialAd(this, mActivity, nativeInterstitialIds[index], index);
        }
        nativeInterstitialAds[index].loadNativeAd();
    }

    /**
     * 游戏调用的Banner接口：从第一个原生Banner广告位开始展示
     */
    public void showBanner(String params) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "showBanner:" + params);
        // The params string is only logged; the size comes from the last show call.
        showNewNativeBannerAd(bannerHeight, bannerWidth, 0);
    }
}
