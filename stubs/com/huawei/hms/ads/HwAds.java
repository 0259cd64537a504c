// Stand-in for Huawei Ads' HwAds (the HMS ads kit, not served here): starting the kit.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
        System.out.println("Huawei HwAds init " + context.getPackageName());
    }
}
