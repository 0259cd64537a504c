/*
 * Callback for paid ad revenue; each event arrives as a RevenueAd holding the owning MixCore, the
 * raw SDK ad object and a mutable map for extra keyed data.
 */
package com.ixtafen.quantum.mixcore.core.listener;

import androidx.collection.ArrayMap;

import com.ixtafen.quantum.mixcore.core.MixCore;

import java.util.Map;

public interface RevenueListener {

    void onAdRevenuePaid(RevenueAd ad);

    class RevenueAd {
        public final MixCore mixCore;
        public final Object nativeObj;
        /**
         * Starts empty for every RevenueAd; any listener may add entries.
         */
        public final Map<String, Object> other = new ArrayMap<>();

        public RevenueAd(MixCore mixCore, Object nativeObj) {
            this.mixCore = mixCore;
            this.nativeObj = nativeObj;
        }

        /**
         * Unchecked cast of nativeObj to whatever type the caller assigns it to.
         */
        @SuppressWarnings("unchecked")
        public final <T> T covert() {
            return (T) nativeObj;
        }
    }
}
