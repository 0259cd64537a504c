/*
 * Holds the settings MixCoreTopOnImpl and BannerService read: app id and key for ATSDK.init, an
 * optional channel, banner size in dp and one placement id per ad type. Values arrive through the
 * public setters, through loadSettingsProxy on init, or through invokeSetProxy by numeric code.
 * The package-private getters apply the defaults or throw on missing required ids, and the last
 * methods share the interstitial time stamp, the global listener and the revenue listeners with
 * the ad code.
 */
package com.ixtafen.quantum.mixcore.topon;

import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreConstant;
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.util.Map;
import java.util.Objects;

/**
 * The app id and key and the placement ids have no default; the current*Id getters throw when an
 * unset id is needed. Banner width and height are in dp; 0 means full width and 50 dp high.
 */
public class MixCoreGlobalSettingsForTopOn extends MixCoreGlobalSettings {

    /**
     * Read through currentAppKey, which throws a NullPointerException with its message while
     * unset.
     */
    private String appKey;
    private String appId;
    /**
     * Optional: when null, initialize skips ATSDK.setChannel.
     */
    private String channel;
    /**
     * In dp; 0 or less means 50, so a value of -1 reads as 50 and 60 reads as 60.
     */
    private int bannerHeight;
    /**
     * In dp; only a value above 0 is used, otherwise the banner is full width.
     */
    private int bannerWidth;
    private String bannerId;
    private String interstitialId;
    private String rewardId;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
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

    String currentAppKey() {
        return Objects.requireNonNull(appKey, "Must be set app key.");
    }

    String currentAppId() {
        return Objects.requireNonNull(appId, "Must be set app id.");
    }

    String getChannel() {
        return channel;
    }

    int getBannerHeight() {
        return bannerHeight > 0 ? bannerHeight : 50;
    }

    int getBannerWidth() {
        return bannerWidth;
    }

    /**
     * Any type other than banner and interstitial reads the reward id; the message names the
     * numeric type, for example "Must be set placement id of ads type 1." for type 1.
     */
    String currentId(int adsType) {
        return Objects.requireNonNull(adsType == MixCore.ADsType.BANNER ? bannerId : adsType == MixCore.ADsType.INTERSTITIAL ? interstitialId : rewardId,
                "Must be set placement id of ads type " + adsType + ".");
    }

    @SuppressWarnings("all")
    @Override
    protected void loadSettingsProxy(Map<String, Object> settings, boolean addInit) {
        // Applies only on init, as for MAX. Absent or null keys keep the current values.
        if (!addInit) return;
        Object o;
        // A value of the wrong type throws ClassCastException at its cast, and keys after it are
        // then not applied.
        if ((o = settings.get(MixCoreConstant.TAG_APP_KEY)) != null) setAppKey((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_APP_ID)) != null) setAppId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_CHANNEL)) != null) setChannel((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_BANNER_HEIGHT)) != null) setBannerHeight((Integer) o);
        if ((o = settings.get(MixCoreConstant.TAG_BANNER_WIDTH)) != null) setBannerWidth((Integer) o);
        if ((o = settings.get(MixCoreConstant.TAG_BANNER_ID)) != null) setBannerId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_INTERSTITIAL_ID)) != null) setInterstitialId((String) o);
        if ((o = settings.get(MixCoreConstant.TAG_REWARD_ID)) != null) setRewardId((String) o);
    }

    @SuppressWarnings("all")
    @Override
    protected void invokeSetProxy(int what, Object... args) {
        // Unknown codes are ignored. args[0] must be of the cast type.
        switch (what) {
            // The same setters as loadSettingsProxy, so a value set here is what the getters
            // return next.
            case MixCoreInvokeId.TOP_ON_APP_KEY -> setAppKey((String) args[0]);
            case MixCoreInvokeId.TOP_ON_APP_ID -> setAppId((String) args[0]);
            case MixCoreInvokeId.TOP_ON_CHANNEL -> setChannel((String) args[0]);
            case MixCoreInvokeId.TOP_ON_BANNER_HEIGHT -> setBannerHeight((Integer) args[0]);
            case MixCoreInvokeId.TOP_ON_BANNER_WIDTH -> setBannerWidth((Integer) args[0]);
            case MixCoreInvokeId.TOP_ON_BANNER_ID -> setBannerId((String) args[0]);
            case MixCoreInvokeId.TOP_ON_INTERSTITIAL_ID -> setInterstitialId((String) args[0]);
            case MixCoreInvokeId.TOP_ON_REWARD_ID -> setRewardId((String) args[0]);
        }
    }

    final long getLastShowInterstitial() {
        // Stamp of the last timed interstitial in ms, written and read by
        // MixCoreTopOnImpl.showInterstitial.
        return lastShowInterstitial;
    }

    final void setLastShowInterstitial(long lastShowInterstitial) {
        this.lastShowInterstitial = lastShowInterstitial;
    }

    final AdsListener getAdsListener() {
        // The global listener that every reported ad event goes to.
        return listener;
    }

    /**
     * One RevenueAd goes to every registered listener, in the collection's iteration order.
     */
    final void onAdRevenuePaid(RevenueListener.RevenueAd revenueAd) {
        // Called by MixCoreTopOnImpl.onAdsListener once per event that yields a RevenueAd.
        for (RevenueListener revenueListener : revenueListeners) revenueListener.onAdRevenuePaid(revenueAd);
    }
}
