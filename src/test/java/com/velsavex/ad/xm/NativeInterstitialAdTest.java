/*
 * Tests the native interstitial that XiaomiAd.showNewNativeInterstitialAd lays over the Activity.
 * Ads are stocked per id in MMAdFeed, the local config is set per test as JSON, and the style
 * state lives in XiaomiAd's static fields, which the base class resets before each test. Between
 * shows on one XiaomiAd, the overlay on screen is closed first through its close button. The tests
 * check the texts and centring, the shown counter, the layout style and width chosen from
 * orientation and the configured style lists, the hand and button animations, what a click and a
 * close do, and falling through to the next id.
 */
package com.velsavex.ad.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.velsavex.common.DensityUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;

import org.junit.Test;

import java.util.List;

public class NativeInterstitialAdTest extends AdTestBase {
    private static final String[] IDS = {"N0", "N1"};

    /** Shows the interstitial again after closing the one on screen. */
    private void showAgain(XiaomiAd xiaomi) {
        view(R.id.native_close).performClick();
        xiaomi.showNewNativeInterstitialAd(0);
    }

    private int layoutWidth() {
        // Width of the overlay's main layout, set in pixels from a dp value that depends on
        // orientation.
        return view(R.id.native_layout_all).getLayoutParams().width;
    }

    @Test
    public void showsTheOverlayCentredWithItsPicture() throws Exception {
        stock("N0", ad("Inter"));
        XiaomiAd xiaomi = newXiaomi(NONE, NONE, IDS);
        xiaomi.showNewNativeInterstitialAd(0);

        assertEquals("Inter", text(R.id.apptitle));
        assertEquals("Inter text", text(R.id.appdesc));
        assertEquals(View.VISIBLE, adView(R.id.apptitle).getVisibility());
        // The overlay's root sits in a RelativeLayout two levels up, and that layout's gravity
        // centres it.
        assertEquals(Gravity.CENTER, ((RelativeLayout) adView(R.id.apptitle).getParent().getParent()).getGravity());
        // nativeInterstitialConunt is static and reset to 0 before each test, so one show leaves
        // it at 1.
        assertEquals(1, XiaomiAd.nativeInterstitialConunt);
        assertTrue(events.containsAll(List.of(AdEventConfig.key.intersititial_show_all, AdEventConfig.key.native_intersititial_show_success)));
        assertEquals(Color.RED, awaitPicture(R.id.native_icon).getBitmap().getPixel(1, 1));
    }

    @Test
    public void picksTheLayoutByOrientationAndStyleOrder() throws Exception {
        stock("N0", ad("Inter"));
        XiaomiAd xiaomi = newXiaomi(NONE, NONE, IDS);
        // With request_interstitial_count 1, only the first request uses native_style_mod, and the
        // requests after it use native_style_mod2.
        JNIHelper.setLocalConfig("{'request_interstitial_count':1,'native_style_mod':[0,4,2],'native_style_mod2':[3]}");
        xiaomi.showNewNativeInterstitialAd(0); // first request: native_style_mod, three styles
        // From the list [0,4,2], the first portrait show leaves default_layout at 1 with a layout
        // 300 dp wide.
        assertEquals(1, XiaomiAd.default_layout);
        assertEquals(DensityUtil.dip2px(activity, 300), layoutWidth());

        JNIHelper.getSdkConfig().screenOrientation = "landscape";
        // The second request is past the count of 1, so the one-style list [3] applies; in
        // landscape default_layout becomes 0 and the layout is 480 dp wide.
        showAgain(xiaomi); // past request_interstitial_count: native_style_mod2, one style
        assertEquals(0, XiaomiAd.default_layout);
        assertEquals(DensityUtil.dip2px(activity, 480), layoutWidth());

        JNIHelper.getSdkConfig().screenOrientation = "portrait";
        JNIHelper.setLocalConfig("{}");
        XiaomiAd.default_layout = 4;
        // With no style list, default_layout steps from 4 to 5 and the portrait width stays 300
        // dp.
        showAgain(xiaomi); // no order: all six portrait styles
        assertEquals(5, XiaomiAd.default_layout);
        assertEquals(DensityUtil.dip2px(activity, 300), layoutWidth());

        // With nativeStyleLevel 2 the style does not step on every show: the next show keeps 5,
        // and the one after steps past the last index and wraps to 0.
        XiaomiAd.nativeStyleLevel = 2;
        showAgain(xiaomi); // third shown: no step
        assertEquals(5, XiaomiAd.default_layout);
        showAgain(xiaomi); // fourth shown: steps past the last style to the first
        assertEquals(0, XiaomiAd.default_layout);
    }

    @Test
    public void animatesHandAndButtonOnlyWhenConfigured() throws Exception {
        stock("N0", ad("Inter"));
        XiaomiAd xiaomi = newXiaomi(NONE, NONE, IDS);
        // With show_inserAd_Animation true, the hand and the button each get a ScaleAnimation, and
        // the button label differs between the first and the second show.
        JNIHelper.setLocalConfig("{'show_inserAd_Animation':true}");
        xiaomi.showNewNativeInterstitialAd(0);
        assertEquals("去看看", text(R.id.native_but));
        assertTrue(view(R.id.hand).getAnimation() instanceof ScaleAnimation);
        assertTrue(view(R.id.native_but).getAnimation() instanceof ScaleAnimation);
        showAgain(xiaomi);
        assertEquals("去玩玩", text(R.id.native_but));

        // A false flag and a missing one behave the same: the hand is INVISIBLE.
        for (String config : new String[]{"{'show_inserAd_Animation':false}", "{}"}) {
            JNIHelper.setLocalConfig(config);
            showAgain(xiaomi);
            assertEquals(View.INVISIBLE, view(R.id.hand).getVisibility());
        }
    }

    @Test
    public void clickHidesTheOverlay() throws Exception {
        stock("N0", ad("Inter"));
        newXiaomi(NONE, NONE, IDS).showNewNativeInterstitialAd(0);
        // Unlike the banners, which a click only hides, the interstitial's views are gone after a
        // click, so view() finds none.
        view(R.id.native_but).performClick();

        assertNull(view(R.id.apptitle));
        assertTrue(events.contains(AdEventConfig.key.native_intersititial_click_success));
    }

    @Test
    public void closeRemovesTheOverlayThenShowsTheBannerWhenConfigured() throws Exception {
        stock("N0", ad("Inter"));
        stock("B0", ad("Banner"));
        stock("I0", ad("Image"));
        XiaomiAd xiaomi = newXiaomi(new String[]{"B0"}, new String[]{"I0"}, IDS);
        // An image banner is shown first; its 50 x 320 dp size is what a native banner shown after
        // the close later gets.
        xiaomi.showImageNativeBannerAd(50, 320, 0);
        // With is_Over_Ban 0, closing the interstitial sends the close event and shows no native
        // banner.
        JNIHelper.setLocalConfig("{'is_Over_Ban':0}");
        xiaomi.showNewNativeInterstitialAd(0);
        view(R.id.native_close).performClick();
        assertNull(view(R.id.apptitle));
        assertTrue(events.contains(AdEventConfig.key.native_intersititial_close));
        assertNull(view(R.id.native_banner_title1));

        // With is_Over_Ban 1, closing shows the native banner from B0, sized like the image banner
        // shown earlier.
        JNIHelper.setLocalConfig("{'is_Over_Ban':1}");
        xiaomi.showNewNativeInterstitialAd(0);
        view(R.id.native_close).performClick();
        assertEquals("Banner", text(R.id.native_banner_title1));
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) ((View) adView(R.id.native_banner_title1).getParent()).getLayoutParams();
        assertEquals(DensityUtil.dip2px(activity, 50), banner.height);
        assertEquals(DensityUtil.dip2px(activity, 320), banner.width);
    }

    @Test
    public void triesTheNextIdUntilTheLast() throws Exception {
        stock("N1", ad("Second"));
        XiaomiAd xiaomi = newXiaomi(NONE, NONE, IDS);
        xiaomi.showNewNativeInterstitialAd(0);
        assertEquals("Second", text(R.id.apptitle));
        assertTrue(events.contains(AdEventConfig.key.native_intersititial_show_error));
        // Two ids are tried for this one show, yet requestInterstitialCount is 1, so the request
        // is counted once and not once per id.
        assertEquals(1, xiaomi.requestInterstitialCount);

        // An empty list counts as no data, and N1, still stocked, fills the overlay.
        stock("N0");
        newXiaomi(NONE, NONE, IDS).showNewNativeInterstitialAd(0);
        assertEquals("Second", text(R.id.apptitle));
        assertTrue(events.contains(AdEventConfig.key.native_intersititial_no_data));

        MMAdFeed.stock("N0", null);
        MMAdFeed.stock("N1", null);
        // With both ids null, no overlay is added to the new Activity.
        newXiaomi(NONE, NONE, IDS).showNewNativeInterstitialAd(0);
        assertNull(view(R.id.apptitle));
    }
}
