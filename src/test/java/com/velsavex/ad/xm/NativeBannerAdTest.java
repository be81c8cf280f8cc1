/*
 * Tests the native banner that XiaomiAd.showNewNativeBannerAd adds to a fresh Activity. Its ads
 * are stocked per position id in MMAdFeed, which answers on the calling thread, so the texts are
 * filled when the call returns. Only the picture arrives later, fetched from the LocalImages
 * server, so the test runs the main looper until it is set. The tests check texts, visibility, the
 * container's size and alignment, the isShowBanner flag, the listener's events, falling through to
 * the next id, and the hide, show and reload steps of one banner object.
 */
package com.velsavex.ad.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsavex.common.DensityUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Test;

import java.util.List;

public class NativeBannerAdTest extends AdTestBase {
    /**
     * Native banner position ids in the order they are tried: B1 is asked only when B0 fails.
     */
    private static final String[] IDS = {"B0", "B1"};

    /**
     * Params of the container that holds the layout root, found through the title view; the size
     * and alignment rules are set on it.
     */
    private RelativeLayout.LayoutParams containerParams() {
        return (RelativeLayout.LayoutParams) ((View) adView(R.id.native_banner_title1).getParent()).getLayoutParams();
    }

    @Test
    public void showsTheBannerAtTheBottomWithItsPicture() throws Exception {
        stock("B0", ad("Banner"));
        XiaomiAd xiaomi = newXiaomi(IDS, NONE, NONE);
        xiaomi.showNewNativeBannerAd(60, 300, 0);

        assertEquals("Banner", text(R.id.native_banner_title1));
        assertEquals("Banner text", text(R.id.native_banner_desc1));
        assertEquals(View.VISIBLE, adView(R.id.native_banner_title1).getVisibility());
        // Even while the banner is shown, the view with id native_banner_layout stays INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.native_banner_layout).getVisibility());
        assertEquals(RelativeLayout.TRUE, containerParams().getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertTrue(xiaomi.isShowBanner);
        assertTrue(events.containsAll(List.of(AdEventConfig.key.banner_show_all, AdEventConfig.key.native_banner_show_success)));
        // The picture comes over HTTP, so awaitPicture polls the main looper for up to 200 rounds;
        // the 8-pixel width and the red pixel show that the served PNG was set at its own size.
        Bitmap picture = awaitPicture(R.id.banner_image).getBitmap();
        assertEquals(LocalImages.WIDTH, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(1, 1));
    }

    @Test
    public void sizesTheBannerByOrientation() throws Exception {
        stock("B0", ad("Banner"));
        newXiaomi(IDS, NONE, NONE).showNewNativeBannerAd(60, 300, 0);
        assertEquals(DensityUtil.dip2px(activity, 60), containerParams().height);
        assertEquals(DensityUtil.dip2px(activity, 300), containerParams().width);

        JNIHelper.getSdkConfig().screenOrientation = "landscape";
        newXiaomi(IDS, NONE, NONE).showNewNativeBannerAd(60, 300, 0);
        assertEquals(DensityUtil.dip2px(activity, 60), containerParams().height);
        // In landscape the width is a fixed 600 px rather than the 300 dp passed in, while the
        // height still follows the dp value.
        assertEquals(600, containerParams().width);
        assertEquals(RelativeLayout.TRUE, containerParams().getRule(RelativeLayout.CENTER_HORIZONTAL));
    }

    @Test
    public void clickHidesTheBanner() throws Exception {
        stock("B0", ad("Banner"));
        XiaomiAd xiaomi = newXiaomi(IDS, NONE, NONE);
        xiaomi.showNewNativeBannerAd(60, 300, 0);
        // A click on this button is reported as an ad click, which hides the banner and clears
        // isShowBanner.
        view(R.id.native_banner_but1).performClick();

        assertEquals(View.INVISIBLE, adView(R.id.native_banner_title1).getVisibility());
        assertFalse(xiaomi.isShowBanner);
        assertTrue(events.contains(AdEventConfig.key.native_banner_click_success));
    }

    @Test
    public void closeButtonHidesTheBanner() throws Exception {
        stock("B0", ad("Banner"));
        XiaomiAd xiaomi = newXiaomi(IDS, NONE, NONE);
        xiaomi.showNewNativeBannerAd(60, 300, 0);
        view(R.id.native_banner_close1).performClick();

        assertEquals(View.INVISIBLE, adView(R.id.native_banner_title1).getVisibility());
        // Only the close button is checked to set _closeBannerTime above zero.
        assertTrue(xiaomi._closeBannerTime > 0);
        assertFalse(xiaomi.isShowBanner);
        assertTrue(events.contains(AdEventConfig.key.native_banner_close));
    }

    @Test
    public void triesTheNextIdUntilTheLast() throws Exception {
        // With only B1 stocked, B0's load fails with an error event and the banner comes from B1,
        // leaving isShowBanner true.
        stock("B1", ad("Second"));
        XiaomiAd xiaomi = newXiaomi(IDS, NONE, NONE);
        xiaomi.showNewNativeBannerAd(60, 300, 0);
        assertEquals("Second", text(R.id.native_banner_title1));
        assertTrue(xiaomi.isShowBanner);
        assertTrue(events.contains(AdEventConfig.key.native_banner_show_error));

        // An empty list loads with no ads and is sent as no data, and the banner again falls
        // through to B1, still stocked.
        stock("B0");
        newXiaomi(IDS, NONE, NONE).showNewNativeBannerAd(60, 300, 0);
        assertEquals("Second", text(R.id.native_banner_title1));
        assertTrue(events.contains(AdEventConfig.key.native_banner_no_data));

        // An ad with an icon but no images and an empty description still shows with no error
        // event, so a missing main picture is not a failure.
        stock("B0", new MMFeedAd("Icon only", "", LocalImages.url("icon")));
        newXiaomi(IDS, NONE, NONE).showNewNativeBannerAd(60, 300, 0);
        assertEquals("Icon only", text(R.id.native_banner_title1));
        // newXiaomi clears the events, so this checks only the show just made.
        assertFalse(events.contains(AdEventConfig.key.native_banner_show_error));

        // With both ids null every load fails, and nothing is added to the new Activity.
        MMAdFeed.stock("B0", null);
        MMAdFeed.stock("B1", null);
        xiaomi = newXiaomi(IDS, NONE, NONE);
        xiaomi.showNewNativeBannerAd(60, 300, 0);
        assertNull(view(R.id.native_banner_title1));
        assertFalse(xiaomi.isShowBanner);
    }

    @Test
    public void hidesShowsAndRedrawsTheBanner() throws Exception {
        stock("B0", ad("Banner"));
        XiaomiAd xiaomi = newXiaomi(IDS, NONE, NONE);
        // Uses one banner object directly to check its own hide, show and reload steps, apart from
        // XiaomiAd's show method.
        NewNativeBannerAd banner = new NewNativeBannerAd(xiaomi, activity, "B0", 60, 0);
        banner.loadNativeAd(60, 300);
        View adView = adView(R.id.native_banner_title1);

        banner.hideNativeAd();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        // showNativeAd makes the hidden root visible and resizes the container to the new height
        // of 80 dp.
        banner.showNativeAd(80, 300);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(DensityUtil.dip2px(activity, 80), containerParams().height);

        banner.hideNativeAd();
        // Reloading with a LayoutParams shows the hidden banner again.
        banner.loadNativeAd(new RelativeLayout.LayoutParams(0, 0));
        assertEquals(View.VISIBLE, adView.getVisibility());

        // After an ad click, a later showNativeAd leaves the banner hidden.
        view(R.id.native_banner_but1).performClick();
        banner.showNativeAd(80, 300);
        assertEquals(View.INVISIBLE, adView.getVisibility());
    }
}
