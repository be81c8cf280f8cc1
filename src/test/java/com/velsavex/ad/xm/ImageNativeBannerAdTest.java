/*
 * Tests the image native banner that XiaomiAd.showImageNativeBannerAd puts on a fresh Activity.
 * Its ads are stocked per position id in MMAdFeed, whose load() answers on the calling thread, so
 * each show is finished when the call returns. Each test stocks ads, shows the banner, then checks
 * the layout's texts, the container's size and placement rules, the isShowBanner flag and the
 * events sent to the listener, or how a failing id falls through to the next. The base class
 * stocks no ad for I0 and I1 before every test.
 */
package com.velsavex.ad.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.velsavex.common.DensityUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;

import org.junit.Test;

import java.util.List;

public class ImageNativeBannerAdTest extends AdTestBase {
    /**
     * Image banner position ids in the order they are tried: I1 is asked only after I0 fails.
     */
    private static final String[] IDS = {"I0", "I1"};

    /**
     * The container is the parent of the layout root that adView finds from the title, so these
     * are the params that hold the banner's height, width and alignment rules.
     */
    private RelativeLayout.LayoutParams containerParams() {
        return (RelativeLayout.LayoutParams) ((View) adView(R.id.ad_title).getParent()).getLayoutParams();
    }

    @Test
    public void showsTheBannerAtTheBottom() throws Exception {
        stock("I0", ad("Image"));
        XiaomiAd xiaomi = newXiaomi(NONE, IDS, NONE);
        xiaomi.showImageNativeBannerAd(60, 300, 0);

        assertEquals("Image", text(R.id.ad_title));
        assertEquals("Image text", text(R.id.ad_source));
        assertEquals(View.VISIBLE, adView(R.id.ad_title).getVisibility());
        // RelativeLayout.TRUE is the value a set rule holds, so this checks that the container is
        // pinned to the bottom of its parent in portrait.
        assertEquals(RelativeLayout.TRUE, containerParams().getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertTrue(xiaomi.isShowBanner);
        assertTrue(events.containsAll(List.of(AdEventConfig.key.banner_show_all, AdEventConfig.key.native_banner_show_success)));
    }

    @Test
    public void sizesTheBannerByOrientation() throws Exception {
        stock("I0", ad("Image"));
        newXiaomi(NONE, IDS, NONE).showImageNativeBannerAd(60, 300, 0);
        // Sizes are passed in dp and compared after the same DensityUtil rounding, so the test
        // holds at any screen density.
        assertEquals(DensityUtil.dip2px(activity, 60), containerParams().height);
        assertEquals(DensityUtil.dip2px(activity, 300), containerParams().width);

        // The config object is shared, so landscape applies to the next XiaomiAd; both sizes still
        // convert from dp, and the container is also centred horizontally.
        JNIHelper.getSdkConfig().screenOrientation = "landscape";
        newXiaomi(NONE, IDS, NONE).showImageNativeBannerAd(50, 320, 0);
        assertEquals(DensityUtil.dip2px(activity, 50), containerParams().height);
        assertEquals(DensityUtil.dip2px(activity, 320), containerParams().width);
        assertEquals(RelativeLayout.TRUE, containerParams().getRule(RelativeLayout.CENTER_HORIZONTAL));
    }

    @Test
    public void clickHidesTheBanner() throws Exception {
        stock("I0", ad("Image"));
        XiaomiAd xiaomi = newXiaomi(NONE, IDS, NONE);
        xiaomi.showImageNativeBannerAd(60, 300, 0);
        view(R.id.ad_call_to_action).performClick();

        // A click hides the banner rather than removing it, so its views are still found, only
        // INVISIBLE.
        assertEquals(View.INVISIBLE, adView(R.id.ad_title).getVisibility());
        assertFalse(xiaomi.isShowBanner);
        assertTrue(events.contains(AdEventConfig.key.native_banner_click_success));
    }

    @Test
    public void closeButtonHidesTheBanner() throws Exception {
        stock("I0", ad("Image"));
        XiaomiAd xiaomi = newXiaomi(NONE, IDS, NONE);
        xiaomi.showImageNativeBannerAd(60, 300, 0);
        view(R.id.native_banner_close1).performClick();

        assertEquals(View.INVISIBLE, adView(R.id.ad_title).getVisibility());
        // The close button, unlike the ad click, also sets _closeBannerTime to a positive value.
        assertTrue(xiaomi._closeBannerTime > 0);
        assertFalse(xiaomi.isShowBanner);
        assertTrue(events.contains(AdEventConfig.key.native_banner_close));
    }

    @Test
    public void triesTheNextIdUntilTheLast() throws Exception {
        // With only I1 stocked, I0 reports an error and the banner falls through to I1, so both
        // the error event and the success event are sent.
        stock("I1", ad("Second"));
        newXiaomi(NONE, IDS, NONE).showImageNativeBannerAd(60, 300, 0);
        assertEquals("Second", text(R.id.ad_title));
        assertTrue(events.containsAll(List.of(AdEventConfig.key.native_banner_show_error, AdEventConfig.key.native_banner_show_success)));

        // An empty list, unlike null, makes load() report a load with no ads, which counts as no
        // data, and the banner again moves on to I1, still stocked from above.
        stock("I0");
        newXiaomi(NONE, IDS, NONE).showImageNativeBannerAd(60, 300, 0);
        assertEquals("Second", text(R.id.ad_title));
        assertTrue(events.contains(AdEventConfig.key.native_banner_no_data));

        // Null stocks for both ids make every load fail, so nothing is added to the new Activity
        // and the flag stays false.
        MMAdFeed.stock("I0", null);
        MMAdFeed.stock("I1", null);
        XiaomiAd xiaomi = newXiaomi(NONE, IDS, NONE);
        xiaomi.showImageNativeBannerAd(60, 300, 0);
        assertNull(view(R.id.ad_title));
        assertFalse(xiaomi.isShowBanner);
    }

    @Test
    public void hidesShowsAndRedrawsTheBanner() throws Exception {
        stock("I0", ad("Image"));
        XiaomiAd xiaomi = newXiaomi(NONE, IDS, NONE);
        // Drives one banner object directly, rather than through showImageNativeBannerAd, to test
        // its own hide, show and reload steps.
        NewImageNativeBannerAd banner = new NewImageNativeBannerAd(xiaomi, activity, "I0", 60, 0);
        banner.loadNativeAd(60, 300, true);
        View adView = adView(R.id.ad_title);

        banner.hideNativeAd();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        // showNativeAd makes the same views visible again and resizes the container, here from 60
        // to 80 dp.
        banner.showNativeAd(80, 300);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(DensityUtil.dip2px(activity, 80), containerParams().height);

        banner.hideNativeAd();
        // Reloading with new layout params shows the hidden banner again.
        banner.loadNativeAd(new RelativeLayout.LayoutParams(0, 0));
        assertEquals(View.VISIBLE, adView.getVisibility());

        // After an ad click, a later showNativeAd no longer makes the banner visible.
        view(R.id.ad_call_to_action).performClick();
        banner.showNativeAd(80, 300);
        assertEquals(View.INVISIBLE, adView.getVisibility());
    }
}
