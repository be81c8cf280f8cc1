/*
 * Converts dp to whole pixels by screen density, rounding half up: 60 dp at density 1.5 gives 90.
 */
package com.velsavex.common;

import android.content.Context;

public class DensityUtil {
    /**
     * 根据手机的分辨率 将 dp 的单位转成 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
