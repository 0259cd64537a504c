/*
 * Holds the MAX-specific settings on top of MixCoreGlobalSettings: ad unit ids for banner,
 * interstitial and reward, and a lazy-initialize flag that defaults to true. These are filled from
 * a settings map or through numbered set calls. The services read the ids through the current*Id
 * getters. The class also creates one shared revenue listener that passes paid-revenue events to
 * every registered RevenueListener.
 */
package com.ixtafen.quantum.mixcore.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.ixtafen.quantum.mixcore.core.MixCoreConstant;
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.util.Map;
import java.util.Objects;

public class MixCoreGlobalSettingsForMax extends MixCoreGlobalSettings {

    private String bannerId;
    private String interstitialId;
    private String rewardId;
    private boolean lazyInitialize = true;

    private MaxAdRevenueListener revenueListener;

    public MixCoreGlobalSettingsForMax() {
        super();
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void setLazyInitialize(boolean lazyInitialize) {
        this.lazyInitialize = lazyInitialize;
    }

    public boolean isLazyInitialize() {
        return lazyInitialize;
    }


    /**
     * Throws NullPointerException with this message when the id was never set.
     */
    String currentBannerId() {
        return Objects.requireNonNull(bannerId, "Must be set banner unit id.");
    }

    String currentInterstitialId() {
        return Objects.requireNonNull(interstitialId, "Must be set interstitial unit id.");
    }

    String currentRewardId() {
        return Objects.requireNonNull(rewardId, "Must be set reward unit id.");
    }


    /**
     * Codes that invokeSetProxy accepts; any other code is ignored.
     */
    @SuppressWarnings("all")
    static final private int //
            BANNER_ID = 1_00001,
            INTERSTITIAL_ID = 1_00002,
            REWARD_ID = 1_00003,
            LAZY_INITIALIZE = 1_00005;

    @SuppressWarnings({"all", "unchecked", "ConstantConditions", "rawtypes", "ManualArrayToCollectionCopy", "unused"})
    @Override
    protected void loadSettingsProxy(Map<String, Object> settings, boolean addInit) {
        // Does nothing unless addInit is true; a missing or null key leaves the current value, and
        // a value of the wrong type throws ClassCastException.
        if (!addInit) return;
        Object o;
        if ((o = settings.get(MixCoreConstant.TAG_BANNER_ID)) != null) setBannerId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_INTERSTITIAL_ID)) != null) setInterstitialId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_REWARD_ID)) != null) setRewardId((String) o);
        // Casting to Boolean and passing it on unboxes the value.
        if ((o = settings.get(MixCoreConstant.TAG_LAZY_INITIALIZE)) != null) setLazyInitialize((Boolean) o);
    }

    @SuppressWarnings("all")
    @Override
    protected void invokeSetProxy(int what, Object... args) {
        // Only args[0] is read, so a call with no arguments throws ArrayIndexOutOfBoundsException
        // for any listed code.
        switch (what) {
            case BANNER_ID -> {
                setBannerId((String) args[0]);
            }
            case INTERSTITIAL_ID -> {
                setInterstitialId((String) args[0]);
            }
            case REWARD_ID -> {
                setRewardId((String) args[0]);
            }
            case LAZY_INITIALIZE -> {
                setLazyInitialize((Boolean) args[0]);
            }
        }
    }


    /////////////////////// getter and setter in class ////////////////////////

    final long getLastShowInterstitial() {
        // Reads the lastShowInterstitial field inherited from the base settings.
        return lastShowInterstitial;
    }

    final void setLastShowInterstitial(long lastShowInterstitial) {
        this.lastShowInterstitial = lastShowInterstitial;
    }

    final AdsListener getAdsListener() {
        return listener;
    }

    /**
     * Created lazily once, so the mixCore from the first call is kept and later calls get the same
     * instance.
     */
    final MaxAdRevenueListener getRevenueListener(MixCoreMaxImpl mixCore) {
        if (revenueListener == null) {
            revenueListener = new RevenueListenerImpl(mixCore, this);
        }
        return revenueListener;
    }

    private static class RevenueListenerImpl implements MaxAdRevenueListener {

        final MixCoreMaxImpl impl;
        final MixCoreGlobalSettingsForMax settings;

        public RevenueListenerImpl(MixCoreMaxImpl impl, MixCoreGlobalSettingsForMax settings) {
            this.impl = impl;
            this.settings = settings;
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Events with a null ad are dropped.
            if (ad == null) return;

            // A single RevenueAd is shared by all listeners, so entries one listener puts in its
            // map are visible to the listeners after it.
            RevenueListener.RevenueAd revenueAd = new RevenueListener.RevenueAd(impl.current(), ad);
            for (RevenueListener listener : settings.revenueListeners) listener.onAdRevenuePaid(revenueAd);
        }
    }
}
