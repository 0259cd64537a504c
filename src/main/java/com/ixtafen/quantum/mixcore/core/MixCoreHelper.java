/*
 * Static entry points that connect ad revenue reporting and analytics lifecycles to the current
 * MixCore, and that encode or decode configuration maps. The revenue and lifecycle calls read the
 * platform and global settings from MixCoreX.current(), so they throw until MixCoreX has been
 * initialized. enableAdjustTrackAdRevenue keeps the listener it registers in sRevenueListener, and
 * later calls check that field so they do not register a second one. writeConfigures turns a map
 * into JSON and encrypts it with an AES helper keyed from a string. readConfigures reverses this,
 * and MixCoreX uses it to read the bundled configuration.
 */
package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MixCoreHelper {
    
    /**
     * Set by enableAdjustTrackAdRevenue. Non-null means a revenue listener has already been added
     * to the settings. It stays null if the platform switch throws.
     */
    private static RevenueListener sRevenueListener;

    /**
     * Throwing here stops instantiation, even through reflection, so the class is used only
     * through its static methods.
     */
    private MixCoreHelper() {
        throw new AssertionError("Don't instance.");
    }

    /**
     * 发送当前广告获取的收益至Adjust
     * @param adsInfo 广告信息
     * @param token Adjust广告收益的Token
     * @return 是否发送成功
     */
    @Deprecated
    public static boolean adjustTrackAdRevenue(AdsListener.AdsInfo adsInfo, String token) {
        // A null adsInfo returns false before the platform is checked. MAX needs no token;
        // SDK, HUAWEI and TOP_ON return false on a null token, and any other platform throws.
        if (adsInfo == null) return false;
        switch (MixCoreX.current().currentPlatform()) {
            case MixCore.Platform.SDK -> {
                if (token == null) return false;
                return InternalHelperForSDK.adjustTrackAdRevenue(adsInfo, token);
            }
            case MixCore.Platform.HUAWEI -> {
                if (token == null) return false;
                return InternalHelperForHuawei.adjustTrackAdRevenue(adsInfo, token);
            }
            case MixCore.Platform.MAX -> {
                return InternalHelperForMax.adjustTrackAdRevenue(adsInfo);
            }
            case MixCore.Platform.TOP_ON -> {
                if (token == null) return false;
                return InternalHelperForTopOn.adjustTrackAdRevenue(adsInfo, token);
            }
            default -> throw new IllegalStateException("Platform is unknown.");
        }
    }

    /**
     * 开启Adjust的广告收益监听，注意：此时不需要调动{@linkplain #adjustTrackAdRevenue(AdsListener.AdsInfo, String) adjustTrackAdRevenue}。
     * @param token Adjust广告收益的Token
     */
    public static void enableAdjustTrackAdRevenue(String token) {
        // Returning early makes repeated calls no-ops, so the settings never get a second revenue
        // listener from this method.
        if (sRevenueListener != null) return;
        switch (MixCoreX.current().currentPlatform()) {
            case MixCore.Platform.SDK -> {
                // SDK, HUAWEI and TOP_ON throw NullPointerException on a null token before anything
                // is registered. MAX ignores the token.
                Objects.requireNonNull(token, "Token is null!");
                sRevenueListener = InternalHelperForSDK.adjustTrackAdRevenue(token);
            }
            case MixCore.Platform.HUAWEI -> {
                Objects.requireNonNull(token, "Token is null!");
                sRevenueListener = InternalHelperForHuawei.adjustTrackAdRevenue(token);
            }
            case MixCore.Platform.MAX -> {
                sRevenueListener = InternalHelperForMax.adjustTrackAdRevenue();
            }
            case MixCore.Platform.TOP_ON -> {
                Objects.requireNonNull(token, "Token is null!");
                sRevenueListener = InternalHelperForTopOn.adjustTrackAdRevenue(token);
            }
            default -> throw new IllegalStateException("Platform is unknown.");
        }
        // Registration comes only after the switch has assigned a listener, so a throw in the
        // switch leaves both the field and the settings untouched.
        MixCoreX.current().getSettings().addRevenueListener(sRevenueListener);
    }

    public static void enableEwAnalyticsSDKLifeCycle() {
        // The guard is EwAnalyticsSDKLifeCycle.sEnable rather than a field in this class. A new
        // lifecycle is added only while that flag is false.
        if (EwAnalyticsSDKLifeCycle.sEnable) return;
        MixCoreX.current().getSettings().addLifecycle(new EwAnalyticsSDKLifeCycle());
    }

    public static void enableUMengLifeCycle() {
        // UMeng and Adjust share one UMengAndAdjustLifeCycle. The first of enableUMengLifeCycle or
        // enableAdjustLifeCycle adds it, and each call then sets its own flag on
        // UMengAndAdjustLifeCycle.sInstance. Calling both therefore leaves one lifecycle with both
        // flags on.
        if (UMengAndAdjustLifeCycle.sInstance == null) {
            MixCoreX.current().getSettings().addLifecycle(new UMengAndAdjustLifeCycle());
        }
        UMengAndAdjustLifeCycle.sInstance.enableUMeng = true;
    }

    public static void enableAdjustLifeCycle() {
        if (UMengAndAdjustLifeCycle.sInstance == null) {
            MixCoreX.current().getSettings().addLifecycle(new UMengAndAdjustLifeCycle());
        }
        UMengAndAdjustLifeCycle.sInstance.enableAdjust = true;
    }

    /**
     * Each entry goes through JSONObject.put, and anything it rejects surfaces as a
     * RuntimeException wrapping the JSONException. The JSON text is encrypted with the MD5 bytes
     * of key, and readConfigures needs the same key to read it back.
     */
    public static byte[] writeConfigures(@NonNull Map<String, Object> map, @NonNull String key) {
        var store = new JSONObject();
        try {
            for (var entry : map.entrySet()) {
                store.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        var json = store.toString();
        var aes = new Aes128(50);
        try {
            return aes.encrypt(json, Aes128.md5ToBytes(key));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException
                 | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    public static Map<String, Object> readConfigures(byte[] configureData, @NonNull String key) {
        var out = new ArrayMap<String, Object>();
        String json;
        try {
            var aes = new Aes128(50);
            // A wrong key or corrupt data ends in one of the crypto exceptions, which is rethrown
            // as RuntimeException. Callers therefore get either a map or an exception, never a
            // partial result.
            var originData = aes.decrypt(configureData, Aes128.md5ToBytes(key));
            json = new String(originData, StandardCharsets.UTF_8);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException
                 | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }

        try {
            var store = new JSONObject(json);
            Iterator<String> keyIterator = store.keys();
            while (keyIterator.hasNext()) {
                var name = keyIterator.next();
                var value = store.get(name);
                // Only plain values are kept; nested arrays and objects are skipped.
                if (value instanceof JSONArray || value instanceof JSONObject) continue;
                out.put(name, value);
            }
            return out;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lowercases the type name and renames only reward. For example, "REWARD" becomes "video",
     * while "BANNER" becomes "banner" and "interstitial" stays as it is.
     */
    @NonNull
    static String convertTypeToAdType(@NonNull AdsListener.AdsInfo info) {
        var type = info.typeToString().toLowerCase(Locale.ROOT);
        if (type.equals("reward")) {
            return "video";
        }
        return type;
    }

}
