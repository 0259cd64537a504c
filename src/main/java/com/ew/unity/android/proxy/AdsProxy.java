/*
 * Implemented by the app to answer the engine's ad calls passed on by UnityAgent, which always
 * supplies a non-null activity. Only getOnlineParam has a default body, so every other method must
 * be implemented.
 */
package com.ew.unity.android.proxy;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.UnityAgentCallback;
import com.ew.unity.android.data.UnityAgentAdsData;
import com.ixtafen.quantum.mixcore.core.MixCoreX;

/**
 * The engine's ad calls.
 */
public interface AdsProxy {

    /**
     * The ads mediation's online parameter, or an empty string when it has none.
     */
    @NonNull
    default String getOnlineParam(@NonNull Activity activity, @NonNull String key) {
        // Asks the ads mediation core through its current instance. A null from it becomes "",
        // which keeps the non-null return contract.
        String value = MixCoreX.current().getOnlineParams(key);
        return value == null ? "" : value;
    }

    boolean hasBanner(@NonNull Activity activity);

    void showBanner(@NonNull Activity activity, @Nullable String message);

    void hideBanner(@NonNull Activity activity, @Nullable String message);

    float getBannerHeight(@NonNull Activity activity, boolean ratio);

    boolean hasInterstitial(@NonNull Activity activity);

    void showInterstitial(@NonNull Activity activity, @Nullable String message);

    boolean hasIncentiveVideo(@NonNull Activity activity);

    /**
     * The proxy answers through callback with a UnityAgentAdsData, or with null.
     * UnityAgentCallback turns that answer into bytes for the engine.
     */
    void showIncentiveVideo(@NonNull Activity activity, @Nullable String message,
                            @NonNull UnityAgentCallback<UnityAgentAdsData> callback);
}
