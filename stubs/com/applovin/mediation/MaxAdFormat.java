// Stand-in for AppLovin MAX's MaxAdFormat (not served here): the adaptive banner size, 50 dp high
// on screens narrower than 728 dp, else 90 dp.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    private MaxAdFormat() {
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp < 728 ? 50 : 90);
    }
}
