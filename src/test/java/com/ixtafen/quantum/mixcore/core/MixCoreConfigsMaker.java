/*
 * Run by hand through main rather than as a test: it puts the ad unit ids, flags and numbers in an
 * insertion-ordered map and writes them after the platform byte, to the path in the first argument
 * or, with none, to the assets file.
 */
package com.ixtafen.quantum.mixcore.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Makes the app's src/main/assets/mix_core_configs: the platform byte (3, MAX), then the settings
 * as MixCoreHelper.writeConfigures writes them for the app's package.
 */
public final class MixCoreConfigsMaker {

    public static void main(String[] args) throws IOException {
        var settings = new LinkedHashMap<String, Object>();
        settings.put("BId", "YOUR_MAX_BANNER_ID");
        settings.put("IId", "YOUR_MAX_INTERSTITIAL_ID");
        settings.put("RId", "YOUR_MAX_REWARD_ID");
        settings.put("Debug", false);
        settings.put("IInterval", 30);
        settings.put("CheckCtrl", true);
        settings.put("DEOParam", true);
        settings.put("OlParamM", 1);
        settings.put("EOlPCtrl", true);
        settings.put("LInit", false);
        try (var out = new FileOutputStream(args.length > 0 ? args[0] : "src/main/assets/mix_core_configs")) {
            out.write(MixCore.Platform.MAX);
            // The key string binds the output to one package; readConfigures with any other key
            // throws.
            out.write(MixCoreHelper.writeConfigures(settings, "MixCorecom.zennerel.cat.game"));
        }
    }
}
