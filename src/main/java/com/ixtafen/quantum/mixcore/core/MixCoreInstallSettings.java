/*
 * Options passed to MixCore.install, created only through Builder. The private constructor sets
 * the defaults: interstitials load, reward ads do not, auto-management is on, the page id is
 * "Default" and the banner reference is not strong. Builder writes straight into one instance, and
 * create returns that same instance. A setter called after create therefore also changes the
 * object already handed out.
 */
package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MixCoreInstallSettings {

    private boolean loadInterstitial;
    private boolean loadRewardAd;
    private boolean autoManager;
    private String pageId;
    private boolean bannerStrongReference;

    private MixCoreInstallSettings() {
        loadInterstitial = true;
        loadRewardAd = false;
        autoManager = true;
        pageId = "Default";
        bannerStrongReference = false;
    }

    public boolean isLoadInterstitial() {
        return loadInterstitial;
    }

    public boolean isLoadRewardAd() {
        return loadRewardAd;
    }

    public boolean isAutoManager() {
        return autoManager;
    }

    public boolean isBannerStrongReference() {
        return bannerStrongReference;
    }

    @NonNull
    public String getPageId() {
        return pageId;
    }

    public static final class Builder {
        /**
         * The single instance that every setter changes; a Builder never makes a second one.
         */
        private final MixCoreInstallSettings setting;

        public Builder() {
            this.setting = new MixCoreInstallSettings();
        }

        public Builder setLoadInterstitial(boolean loadInterstitial) {
            this.setting.loadInterstitial = loadInterstitial;
            return this;
        }

        public Builder setLoadRewardAd(boolean loadRewardAd) {
            this.setting.loadRewardAd = loadRewardAd;
            return this;
        }

        public Builder setAutoManager(boolean autoManager) {
            this.setting.autoManager = autoManager;
            return this;
        }

        public Builder setPageId(@Nullable String pageId) {
            this.setting.pageId = pageId == null ? "Default" : pageId;
            return this;
        }

        public Builder setBannerStrongReference(boolean strongReference) {
            this.setting.bannerStrongReference = strongReference;
            return this;
        }

        public MixCoreInstallSettings create() {
            return this.setting;
        }
    }
    
}
