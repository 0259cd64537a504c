package com.ixtafen.quantum.mixcore.core.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdActionListener;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdRewardListener;

/**
 * The listeners of one rewarded show, with whether it was closed and whether it rewarded, as the
 * two may arrive in either order. A reward also reaches the action listener as
 * {@link MixCore.ResultCode#REWARDED}.
 */
public final class AdsRewardListener {

    private final MixCoreOnAdRewardListener rewardListener;
    private final MixCoreOnAdActionListener actionListener;
    public volatile boolean closed;
    public volatile boolean rewarded;

    public AdsRewardListener(@Nullable MixCoreOnAdRewardListener rewardListener,
                             @Nullable MixCoreOnAdActionListener actionListener) {
        this.rewardListener = rewardListener;
        this.actionListener = actionListener;
    }

    public boolean existAction() {
        return actionListener != null;
    }

    public void action(@MixCore.ResultCode int code, @Nullable String message, @Nullable Throwable throwable,
                       @NonNull String network, @Nullable Object ad) {
        if (actionListener == null) return;
        actionListener.onAdAction(new MixCoreOnAdActionListener.Result(code, message, throwable, network, ad));
    }

    public void reward(@NonNull String network, @Nullable Object ad) {
        if (rewardListener != null) rewardListener.onRewarded(new MixCoreOnAdRewardListener.Result(network, ad));
        action(MixCore.ResultCode.REWARDED, null, null, network, ad);
    }
}
