// Stand-in for TopOn's ATAdInfo: what a filled ad carries (its placement and eCPM).
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final double ecpm = ATSDK.fillEcpm;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + placementId + ", ecpm=" + ecpm + "}";
    }
}
