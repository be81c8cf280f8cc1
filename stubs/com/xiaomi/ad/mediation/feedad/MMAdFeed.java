// Stand-in for the Xiaomi mediation ad SDK (not served by any registry): only what this module calls.
// It serves the ads stocked for a position id with stock(); nothing is fetched.
package com.xiaomi.ad.mediation.feedad;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MMAdFeed {
    private static final int ERROR_NO_AD = -100;

    private static final Map<String, List<MMFeedAd>> stocked = new HashMap<>();

    private final String posId;

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> ads);

        void onFeedAdLoadError(MMAdError error);
    }

    /**
     * Sets the ads that load() answers for this position id; null stocks nothing.
     */
    public static void stock(String posId, List<MMFeedAd> ads) {
        stocked.put(posId, ads);
    }

    public MMAdFeed(Application application, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    /**
     * Answers at once, on the caller's thread.
     */
    public void load(MMAdConfig config, FeedAdListener listener) {
        List<MMFeedAd> ads = stocked.get(posId);
        if (ads == null) {
            listener.onFeedAdLoadError(new MMAdError(ERROR_NO_AD, "no ad for " + posId));
        } else {
            listener.onFeedAdLoaded(ads.subList(0, Math.min(config.adCount, ads.size())));
        }
    }
}
