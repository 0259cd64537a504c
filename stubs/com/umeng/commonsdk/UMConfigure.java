// Stand-in for Umeng's UMConfigure (Umeng common SDK, not served here): prints the init.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        System.out.println("UMConfigure init " + context.getPackageName() + " deviceType=" + deviceType + " pushSecret=" + pushSecret);
    }
}
