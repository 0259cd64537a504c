/*
 * Settings for the SDK platform that pass each value straight to SDKAgent, whether it comes from a
 * setter call, the init settings map or a numeric invoke code. Both proxies end in the same public
 * setters. The package-private final accessors at the end let classes of this package read and
 * write the inherited last-interstitial time, get the ads listener and hand a paid ad to every
 * revenue listener.
 */
package com.ixtafen.quantum.mixcore.sdk;

import com.ixtafen.quantum.mixcore.core.MixCoreConstant;
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;
import com.yifants.sdk.SDKAgent;

import java.util.Map;

/**
 * The SDK keeps its own ad ids; these settings are handed straight to SDKAgent, so they apply
 * whenever they are set.
 */
public class MixCoreGlobalSettingsForSDK extends MixCoreGlobalSettings {

    public void setHomeShowInterstitial(boolean enable) {
        SDKAgent.setHomeShowInterstitial(enable);
    }

    public void setTransparentNavBar(boolean enable) {
        SDKAgent.setTransparentNavBar(enable);
    }

    public void setVersionCheckEnable(boolean enable) {
        SDKAgent.setVersionCheckEnable(enable);
    }

    public void setShowPolicy(String policy) {
        SDKAgent.setShowPolicy(policy);
    }

    /**
     * @param seconds 首次加载广告前的延迟时间，单位：秒
     */
    public void setDelayLoadAdsTime(int seconds) {
        SDKAgent.setDelayLoadAdsTime(seconds);
    }

    @SuppressWarnings("all")
    @Override
    protected void loadSettingsProxy(Map<String, Object> settings, boolean addInit) {
        // Applies only on init, as for MAX. Absent or null keys leave the SDK's values.
        if (!addInit) return;
        // Each lookup is assigned to o, so every key is read once and a null value skips its
        // setter.
        Object o;
        // The casts are unchecked, so a value of another type, such as a String under this Boolean
        // key, throws ClassCastException and the later keys are not applied.
        if ((o = settings.get(MixCoreConstant.TAG_HOME_SHOW_INTERSTITIAL)) != null) setHomeShowInterstitial((Boolean) o);
        if ((o = settings.get(MixCoreConstant.TAG_TRANSPARENT_NAV_BAR)) != null) setTransparentNavBar((Boolean) o);
        if ((o = settings.get(MixCoreConstant.TAG_VERSION_CHECK_ENABLE)) != null) setVersionCheckEnable((Boolean) o);
        if ((o = settings.get(MixCoreConstant.TAG_SHOW_POLICY)) != null) setShowPolicy((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_DELAY_LOAD_ADS_TIME)) != null) setDelayLoadAdsTime((Integer) o);
    }

    @SuppressWarnings("all")
    @Override
    protected void invokeSetProxy(int what, Object... args) {
        // Unknown codes are ignored. args[0] must be of the cast type.
        switch (what) {
            // An empty args array fails on args[0] for every known code.
            case MixCoreInvokeId.SDK_ENABLE_HOME_SHOW_INTERSTITIAL -> setHomeShowInterstitial((Boolean) args[0]);
            case MixCoreInvokeId.SDK_ENABLE_TRANSPARENT_NAV_BAR -> setTransparentNavBar((Boolean) args[0]);
            case MixCoreInvokeId.SDK_ENABLE_VERSION_CHECK -> setVersionCheckEnable((Boolean) args[0]);
            case MixCoreInvokeId.SDK_SHOW_POLICY -> setShowPolicy((String) args[0]);
            case MixCoreInvokeId.SDK_DELAY_LOAD_ADS_TIME -> setDelayLoadAdsTime((Integer) args[0]);
        }
    }

    /**
     * Package-private and final, so only classes of this package read or set the time, and
     * subclasses cannot change it.
     */
    final long getLastShowInterstitial() {
        return lastShowInterstitial;
    }

    final void setLastShowInterstitial(long lastShowInterstitial) {
        this.lastShowInterstitial = lastShowInterstitial;
    }

    final AdsListener getAdsListener() {
        return listener;
    }

    /**
     * Listeners are called in the collection's order on the caller's thread; an exception from one
     * stops the rest.
     */
    final void onAdRevenuePaid(RevenueListener.RevenueAd revenueAd) {
        for (RevenueListener revenueListener : revenueListeners) revenueListener.onAdRevenuePaid(revenueAd);
    }
}
