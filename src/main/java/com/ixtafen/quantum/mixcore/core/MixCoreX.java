/*
 * Holds the process-wide MixCore and creates it once. initialize builds a MixCoreImpl for the
 * platform under a class lock, then runs the first callback, MixCore.initialize and the second
 * callback in that order. initializeFromAssets reads the platform and the encrypted settings from
 * the mix_core_configs asset and feeds them into that same sequence. current() returns the stored
 * instance and throws until one of the initialize methods has run.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Application;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

public final class MixCoreX {

    /**
     * Assigned only inside the synchronized block of initialize, before MixCore.initialize runs.
     * Callbacks and current() can therefore already see it during setup.
     */
    private static MixCore sCurrent;

    @NonNull
    public static MixCore current() {
        var mixCore = sCurrent;
        if (mixCore == null) throw new RuntimeException("MixCore is not initialize.");
        return mixCore;
    }

    @MainThread
    @NonNull
    public static MixCore initializeFromAssets(@NonNull Application application) {
        return initializeFromAssets(application, null, null);
    }

    /**
     * @param application {@code New Application}.
     * @param onFirstCallback 在通过读取{@code mix_core_configs}后，{@link MixCore#initialize(Application)}执行
     *                        前执行的代码，许多前置信息需要通过这里进行配置。
     * @param onSecondCallback 在{@link MixCore#initialize(Application)}执行完成之后。
     */
    @MainThread
    public static MixCore initializeFromAssets(@NonNull Application application,
                                               @Nullable MixCoreAction<MixCore> onFirstCallback,
                                               @Nullable MixCoreAction<MixCore> onSecondCallback) {
        var mixCore = sCurrent;
        // A second call returns the existing instance without opening the asset or running either
        // callback.
        if (mixCore != null) return mixCore;
        Objects.requireNonNull(application);

        try (InputStream is = application.getAssets().open("mix_core_configs")) {
            // The first byte selects the platform, the rest is the encrypted configuration.
            var length = is.available() - 1;
            // The buffer size is available() minus the platform byte. For example, a 101-byte
            // asset gives one platform byte and a 100-byte buffer; a shorter read throws.
            var configureData = new byte[length];
            var platform = is.read();
            if (is.read(configureData) != length) {
                throw new RuntimeException("IO Error");
            }

            // The decryption key is "MixCore" followed by the package name. The data must
            // therefore have been written by writeConfigures with that same key.
            Map<String, Object> configures = MixCoreHelper.readConfigures(configureData, "MixCore" + application.getPackageName());
            return initialize(application, platform, mix -> {
                // Settings are loaded twice from one decoded map: with true before
                // MixCore.initialize and with false after it. Each user callback runs right after
                // its load.
                mix.getSettings().loadSettings(configures, true);
                if (onFirstCallback != null) onFirstCallback.accept(sCurrent);
            }, mix -> {
                mix.getSettings().loadSettings(configures, false);
                if (onSecondCallback != null) onSecondCallback.accept(sCurrent);
            });
        } catch (IOException e) {
            throw new RuntimeException("MixCoreConfigures not found.", e);
        }
    }

    @MainThread
    @NonNull
    public static MixCore initialize(@NonNull Application application, int platform) {
        return initialize(application, platform, null, null);
    }

    @MainThread
    @NonNull
    public static MixCore initialize(@NonNull Application application,
                                     int platform,
                                     @Nullable MixCoreAction<MixCore> onFirstCallback,
                                     @Nullable MixCoreAction<MixCore> onSecondCallback) {
        if (sCurrent == null) {
            Objects.requireNonNull(application);
            // The outer null check avoids the lock once sCurrent is set. The inner check makes
            // concurrent first calls build only one MixCoreImpl.
            synchronized (MixCoreX.class) {
                if (sCurrent == null) {
                    sCurrent = new MixCoreImpl(platform);
                    if (onFirstCallback != null) onFirstCallback.accept(sCurrent);
                    sCurrent.initialize(application);
                    if (onSecondCallback != null) onSecondCallback.accept(sCurrent);
                }
            }
        }
        return sCurrent;
    }

}
