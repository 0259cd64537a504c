/*
 * Stores the Huawei ad unit ids and whether debug ids are in use, and picks the id for an ads type
 * for MixCoreHuaweiImpl. Ids arrive by three routes: the setters, the init map through
 * loadSettingsProxy, and invoke codes through invokeSetProxy. The package-private accessors expose
 * inherited state to the Huawei implementation, which reads it when showing and reporting ads: the
 * interstitial time stamp, the global ads listener and the revenue listeners.
 */
package com.ixtafen.quantum.mixcore.huawei;

import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreConstant;
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.util.Map;
import java.util.Objects;

/**
 * Each ad has a release id and a debug id, neither with a default. The debug ids are used until
 * "UDAId" is set false, as a release build must do; current*Id throws when the id in use is unset.
 */
public class MixCoreGlobalSettingsForHuawei extends MixCoreGlobalSettings {

    private String bannerId;
    private String interstitialId;
    private String rewardId;
    private String debugBannerId;
    private String debugInterstitialId;
    private String debugRewardId;
    /**
     * True by default, so every ad uses the debug ids until this is set false.
     */
    private boolean useDebugAdsId = true;

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void setDebugBannerId(String debugBannerId) {
        this.debugBannerId = debugBannerId;
    }

    public void setDebugInterstitialId(String debugInterstitialId) {
        this.debugInterstitialId = debugInterstitialId;
    }

    public void setDebugRewardId(String debugRewardId) {
        this.debugRewardId = debugRewardId;
    }

    public void setUseDebugAdsId(boolean useDebugAdsId) {
        this.useDebugAdsId = useDebugAdsId;
    }

    public boolean isUseDebugAdsId() {
        return useDebugAdsId;
    }

    /**
     * BANNER and INTERSTITIAL each pick their own pair of ids. Any other type, reward included,
     * falls to the reward ids. For example, with useDebugAdsId false and rewardId unset, a reward
     * type throws a NullPointerException whose message starts "Must be set ad id of ads type ".
     */
    String currentId(int adsType) {
        String id = switch (adsType) {
            case MixCore.ADsType.BANNER -> useDebugAdsId ? debugBannerId : bannerId;
            case MixCore.ADsType.INTERSTITIAL -> useDebugAdsId ? debugInterstitialId : interstitialId;
            default -> useDebugAdsId ? debugRewardId : rewardId;
        };
        // Because the MixCoreHuaweiImpl callers ask for the id on every report, an unset id throws
        // there as well as when an ad is made.
        return Objects.requireNonNull(id, "Must be set " + (useDebugAdsId ? "debug " : "") + "ad id of ads type " + adsType + ".");
    }

    @SuppressWarnings("all")
    @Override
    protected void loadSettingsProxy(Map<String, Object> settings, boolean addInit) {
        // Applies only on init, as for MAX. Absent or null keys keep the current values.
        if (!addInit) return;
        Object o;
        // A value that is not a String throws ClassCastException here. The setters before it have
        // already applied.
        if ((o = settings.get(MixCoreConstant.TAG_BANNER_ID)) != null) setBannerId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_INTERSTITIAL_ID)) != null) setInterstitialId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_REWARD_ID)) != null) setRewardId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_DEBUG_BANNER_ID)) != null) setDebugBannerId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_DEBUG_INTERSTITIAL_ID)) != null) setDebugInterstitialId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_DEBUG_REWARD_ID)) != null) setDebugRewardId((String) o);
        // Must be a Boolean; a String such as "false" throws ClassCastException.
        if ((o = settings.get(MixCoreConstant.TAG_USE_DEBUG_ADS_ID)) != null) setUseDebugAdsId((Boolean) o);
    }

    @SuppressWarnings("all")
    @Override
    protected void invokeSetProxy(int what, Object... args) {
        // Unknown codes are ignored. args[0] must be of the cast type.
        switch (what) {
            // args must hold at least one element, or the array access throws.
            case MixCoreInvokeId.HUAWEI_BANNER_ID -> setBannerId((String) args[0]);
            case MixCoreInvokeId.HUAWEI_INTERSTITIAL_ID -> setInterstitialId((String) args[0]);
            case MixCoreInvokeId.HUAWEI_REWARD_ID -> setRewardId((String) args[0]);
            case MixCoreInvokeId.HUAWEI_DEBUG_BANNER_ID -> setDebugBannerId((String) args[0]);
            case MixCoreInvokeId.HUAWEI_DEBUG_INTERSTITIAL_ID -> setDebugInterstitialId((String) args[0]);
            case MixCoreInvokeId.HUAWEI_DEBUG_REWARD_ID -> setDebugRewardId((String) args[0]);
            // Switching ids here leaves already created interstitial and reward ads on their old
            // ids.
            case MixCoreInvokeId.HUAWEI_USE_DEBUG_ADS_ID -> setUseDebugAdsId((Boolean) args[0]);
        }
    }

    /**
     * Millisecond time of the last timed interstitial show. showInterstitial sets it, and shows
     * that ignore the interval leave it unchanged.
     */
    final long getLastShowInterstitial() {
        return lastShowInterstitial;
    }

    final void setLastShowInterstitial(long lastShowInterstitial) {
        this.lastShowInterstitial = lastShowInterstitial;
    }

    /**
     * May be null; reportAds then skips the global report.
     */
    final AdsListener getAdsListener() {
        return listener;
    }

    /**
     * One RevenueAd goes to every registered listener, in the collection's iteration order.
     */
    final void onAdRevenuePaid(RevenueListener.RevenueAd revenueAd) {
        // A listener that throws stops the remaining listeners from hearing this ad.
        for (RevenueListener revenueListener : revenueListeners) revenueListener.onAdRevenuePaid(revenueAd);
    }
}
