/*
 * Callback for a granted reward. Its Result fixes the code to REWARDED.
 */
package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@FunctionalInterface
public interface MixCoreOnAdRewardListener {

    void onRewarded(@NonNull Result result);

    class Result extends MixCoreAdsBaseResult {

        public Result(@NonNull String adsName, @Nullable Object nativeResult) {
            // Reward results always carry REWARDED; only the ad name and the native result vary.
            super(MixCore.ResultCode.REWARDED, nativeResult, adsName);
        }

        @Override
        public String toString() {
            // Prints the fixed code together with the ad name and native result. Unlike the action
            // listener's Result, there is no message or throwable to show.
            return "Result{" +
                    "code=" + code +
                    ", nativeResult=" + nativeResult +
                    ", adsName='" + adsName + '\'' +
                    '}';
        }
    }
}
