// Stand-in for the Adjust SDK (com.adjust.sdk, not served here): records and prints each call.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    /** Every line printed so far, in call order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String line) {
        calls.add(line);
        System.out.println(line);
    }

    public static void onCreate(AdjustConfig config) {
        record("Adjust onCreate " + config.appToken + " " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        record("Adjust trackEvent " + event.eventToken + " " + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue revenue) {
        record("Adjust trackAdRevenue " + revenue.source + " " + revenue.revenue + " " + revenue.currency
                + " network=" + revenue.network + " unit=" + revenue.unit + " placement=" + revenue.placement);
    }

    public static void onResume() {
        record("Adjust onResume");
    }

    public static void onPause() {
        record("Adjust onPause");
    }
}
