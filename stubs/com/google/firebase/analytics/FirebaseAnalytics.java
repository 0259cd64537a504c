// Stand-in for Firebase Analytics (Google Firebase SDK, not served here): prints each event and user property.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            System.out.println("FirebaseAnalytics getInstance " + context.getPackageName());
        }
        return instance;
    }

    /**
     * Only prints, with no name check or upload; Firebase Analytics validates events and sends
     * them.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> map = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) map.put(key, params.get(key));
        System.out.println("FirebaseAnalytics logEvent " + name + " " + map);
    }

    public void setUserProperty(String name, String value) {
        System.out.println("FirebaseAnalytics setUserProperty " + name + "=" + value);
    }
}
