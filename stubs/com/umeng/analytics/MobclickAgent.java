// Stand-in for Umeng analytics' MobclickAgent (Umeng SDK, not served here): prints events, profile and lifecycle.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    /**
     * Only prints; Umeng records the event and uploads it to its servers.
     */
    public static void onEvent(Context context, String eventId) {
        System.out.println("Umeng onEvent " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        System.out.println("Umeng onEventObject " + eventId + " " + new TreeMap<>(params));
    }

    public static void userProfile(String key, Object value) {
        System.out.println("Umeng userProfile " + key + "=" + value);
    }

    public static void onResume(Context context) {
        System.out.println("Umeng onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        System.out.println("Umeng onPause " + context.getClass().getSimpleName());
    }
}
