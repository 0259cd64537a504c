// Stand-in for the Yifan SDK's AdBase (com.yifants, not served here): one ad as its listener is told
// of it, with its id, type, network name, page and extras.
package com.yifants.ads.model;

import java.util.HashMap;
import java.util.Map;

public class AdBase {
    /** Setting: the eCPM extra that this stand-in's fills carry (Yifan's servers decide it for real). */
    public static String fillEcpm = "1.0";

    public String adId;
    public String type;
    public String name;
    public String page;
    private final Map<String, String> ext = new HashMap<>();

    public AdBase(String type, String page) {
        this.adId = "yifan_" + type;
        this.type = type;
        this.name = "yifan";
        this.page = page;
        if (fillEcpm != null) ext.put("ecpm", fillEcpm);
    }

    public boolean existExt(String key) {
        return ext.containsKey(key);
    }

    public String getExt(String key) {
        return ext.get(key);
    }

    @Override
    public String toString() {
        return "AdBase{" + adId + ", " + type + ", " + name + ", page=" + page + ", ext=" + ext + "}";
    }
}
