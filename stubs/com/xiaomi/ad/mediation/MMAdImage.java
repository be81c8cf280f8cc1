// Stand-in for the Xiaomi mediation ad SDK (not served by any registry): only what this module calls.
package com.xiaomi.ad.mediation;

public class MMAdImage {
    private final String url;

    public MMAdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
