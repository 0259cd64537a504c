// Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk, not served here): a token and its callback parameters.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustEvent {
    final String eventToken;
    final Map<String, String> callbackParameters = new TreeMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
