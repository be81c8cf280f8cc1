/*
 * Runs the three ad kinds once on one Activity, as a game would call them, and prints their titles
 * and every listener event to standard output. Ads are stocked per position id in MMAdFeed before
 * XiaomiAd is built. The config turns the interstitial animation on and gives a style list, with
 * the screen in portrait.
 */
package com.velsavex.ad.xm;

import android.app.Activity;
import android.widget.TextView;

import com.velsavex.jni.JNIHelper;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The game's part, under Robolectric: mvn -B test -Dtest=XiaomiAdExample
 * The first native banner id has no ad, so the banner comes from the second.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAdExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so Log calls such as LogUtil.debug
        // show on the console.
        ShadowLog.stream = System.out;
        JNIHelper.getSdkConfig().screenOrientation = "portrait";
        JNIHelper.setLocalConfig("{'show_inserAd_Animation':true,'native_style_mod':[0,2,4]}");
        // banner-1 is never stocked, so its load reports no ad, while banner-2 holds two ads.
        MMAdFeed.stock("banner-2", List.of(
                new MMFeedAd("Tower Rush", "Build, defend, repeat", LocalImages.url("tower-icon"), LocalImages.url("tower")),
                new MMFeedAd("Fruit Link", "Match three fruits", LocalImages.url("fruit-icon"), LocalImages.url("fruit"))));
        MMAdFeed.stock("image-banner-1", List.of(
                new MMFeedAd("Sky Racer", "Racing game", LocalImages.url("sky-icon"), LocalImages.url("sky"))));
        MMAdFeed.stock("interstitial-1", List.of(
                new MMFeedAd("Dragon Quest Lite", "An adventure", LocalImages.url("dragon-icon"), LocalImages.url("dragon"))));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener gets a key and a value for each event and prints both.
        XiaomiAd xiaomi = new XiaomiAd(activity, (key, value) -> System.out.println("event " + key + ": " + value),
                new String[]{"banner-1", "banner-2"}, new String[]{"image-banner-1"}, new String[]{"interstitial-1"});

        xiaomi.showNewNativeBannerAd(60, 360, 0);
        // findViewById searches the Activity's views, so this reads the title the banner has just
        // filled.
        System.out.println("native banner title: " + ((TextView) activity.findViewById(R.id.native_banner_title1)).getText());
        xiaomi.showImageNativeBannerAd(60, 360, 0);
        System.out.println("image native banner title: " + ((TextView) activity.findViewById(R.id.ad_title)).getText());
        // The interstitial uses the config set above, so its hand and button animate.
        xiaomi.showNewNativeInterstitialAd(0);
        System.out.println("native interstitial title: " + ((TextView) activity.findViewById(R.id.apptitle)).getText());
    }
}
