// Stand-in for Huawei Ads' BannerAdSize: a banner's size in dp.
package com.huawei.hms.ads;

import android.content.Context;

/**
 * Holds a size in dp; getHeightPx rounds height times display density.
 */
public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightPx(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
