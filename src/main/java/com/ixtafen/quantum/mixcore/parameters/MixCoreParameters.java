package com.ixtafen.quantum.mixcore.parameters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.config.EwConfigSDK;

/**
 * MixCore's own online parameters (settings mode 2). Mode 1 reads the Yifan SDK's online
 * parameters (the SDK and MAX platforms), mode 2 Umeng's remote config (the other platforms),
 * both through EwConfig, which answers remote values only.
 */
public final class MixCoreParameters {

    private static volatile int sMode = 1;
    private static volatile MixCoreParameters sInstance;

    private MixCoreParameters() {
    }

    public static void setMode(int mode) {
        sMode = mode;
    }

    @NonNull
    public static MixCoreParameters getInstance() {
        if (sInstance == null) {
            synchronized (MixCoreParameters.class) {
                if (sInstance == null) sInstance = new MixCoreParameters();
            }
        }
        return sInstance;
    }

    @Nullable
    public String getOnlineParameter(@NonNull String name) {
        var source = sMode == 2 ? EwConfigSDK.getUMENG() : EwConfigSDK.getYIFAN();
        return source.getOnlineParam(name);
    }
}
