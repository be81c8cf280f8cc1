// Stand-in for the Xiaomi mediation ad SDK (not served by any registry): only what this module calls.
package com.xiaomi.ad.mediation;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int adCount = 1;
}
