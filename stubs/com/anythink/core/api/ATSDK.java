// Stand-in for TopOn's (AnyThink) SDK entry point: it records the app id and channel it is started with.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    /** Setting: the eCPM that this stand-in's fills carry (TopOn's servers decide it for real). */
    public static double fillEcpm = 1.0;
    static String channel;

    public static void setChannel(String channel) {
        ATSDK.channel = channel;
        System.out.println("TopOn setChannel " + channel);
    }

    public static void init(Context context, String appId, String appKey) {
        System.out.println("TopOn init " + appId + " " + appKey + " channel=" + channel);
    }
}
