package com.velsavex.ad.xm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavex.jni.JNIHelper;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the game does around the ads: its Activity, its listener of events and its config.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Empty id list, passed for the ad kinds a test does not use.
     */
    static final String[] NONE = {};
    protected Activity activity;
    protected final List<String> events = new ArrayList<>();

    /**
     * XiaomiAd keeps its interstitial count, style level and layout in static fields, so each test
     * starts from these values or inherits the previous test's.
     */
    @Before
    public void resetGame() throws Exception {
        XiaomiAd.nativeInterstitialConunt = 0;
        XiaomiAd.nativeStyleLevel = 1;
        XiaomiAd.default_layout = 0;
        JNIHelper.getSdkConfig().screenOrientation = "portrait";
        JNIHelper.setLocalConfig("{}");
        // Every id the tests use is unstocked, so a test sees only the ads it stocks itself.
        for (String id : new String[]{"B0", "B1", "I0", "I1", "N0", "N1"}) {
            MMAdFeed.stock(id, null);
        }
    }

    /** A new game Activity with the Xiaomi ads on it. */
    protected XiaomiAd newXiaomi(String[] bannerIds, String[] imageIds, String[] interstitialIds) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only this game's events are kept; the listener records each key and drops its value.
        events.clear();
        return new XiaomiAd(activity, (key, value) -> events.add(key), bannerIds, imageIds, interstitialIds);
    }

    protected static void stock(String id, MMFeedAd... ads) {
        MMAdFeed.stock(id, Arrays.asList(ads));
    }

    protected static MMFeedAd ad(String title) throws Exception {
        // The title also names the description and both pictures, so "Image" gives the description
        // "Image text".
        return new MMFeedAd(title, title + " text", LocalImages.url(title + "-icon"), LocalImages.url(title));
    }

    /** The view of this id that was added to the Activity last. */
    protected View view(int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searching from the last child first finds the newest ad when an earlier one is still
        // attached.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View view = content.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The ad's layout root (content > root container > banner container > layout root), shown or hidden. */
    protected View adView(int id) {
        View content = activity.findViewById(android.R.id.content);
        View view = view(id);
        // Climbs until the parent's parent is the root container under content; an id outside
        // content ends in a NullPointerException.
        while (view.getParent().getParent().getParent() != content) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the main looper until Picasso has set a picture in this ImageView. */
    protected BitmapDrawable awaitPicture(int id) throws InterruptedException {
        ImageView image = (ImageView) view(id);
        // At most 200 rounds, each advancing the looper 50 ms and sleeping 20 ms so Picasso's
        // download thread can finish, about 4 seconds of real time.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("picture arrived", image.getDrawable() instanceof BitmapDrawable);
        return (BitmapDrawable) image.getDrawable();
    }
}
