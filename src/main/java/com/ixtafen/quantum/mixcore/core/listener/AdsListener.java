/*
 * Defines the callback that receives ad lifecycle events as AdsInfo records. Each record carries
 * the owning MixCore, an ad type code, a State code, a network name, the ad unit id, an optional
 * error and the raw SDK ad object. State groups the integer state codes under one annotation, and
 * its CLASS retention means reflection cannot read it at runtime. typeToString and stateToString
 * turn the codes into labels and return "Unknown" for any code they do not list.
 */
package com.ixtafen.quantum.mixcore.core.listener;

import com.ixtafen.quantum.mixcore.core.MixCore;

import java.io.Serializable;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@FunctionalInterface
public interface AdsListener {

    class AdsInfo implements Serializable {
        public final MixCore mixCore;
        public final int type;
        public final int state;
        public final String name;
        public final String adId;
        public final Throwable error;

        /**
         * Untyped SDK ad object; it is null when an event has no ad, such as a load failure.
         */
        public final Object nativeObj;

        public AdsInfo(
                MixCore mixCore,
                int type,
                @State int state,
                String name,
                String adId,
                Throwable error,
                Object nativeObj
        ) {
            this.mixCore = mixCore;
            this.type = type;
            this.state = state;
            this.name = name;
            this.adId = adId;
            this.error = error;
            this.nativeObj = nativeObj;
        }

        /**
         * Unchecked cast to the caller's type: a wrong type fails with ClassCastException where
         * the caller assigns the result, not inside this method.
         */
        @SuppressWarnings("unchecked")
        public <T> T nativeObj() {
            return (T) nativeObj;
        }

        /**
         * The case labels must be compile-time constants, so the MixCore.ADsType values have to
         * stay constant ints for this to compile.
         */
        public String typeToString() {
            switch (type) {
                default:
                    return "Unknown";
                case MixCore.ADsType.BANNER:
                    return "Banner";
                case MixCore.ADsType.INTERSTITIAL:
                    return "Interstitial";
                case MixCore.ADsType.REWARD_AD:
                    return "Reward";
            }
        }

        public String stateToString() {
            switch (state) {
                default:
                    return "Unknown";
                case State.FAILED:
                    return "Failed";
                case State.SHOW:
                    return "Show";
                case State.LOADED:
                    return "Loaded";
                case State.CLOSE:
                    return "Close";
                case State.REWARDED:
                    return "Rewarded";
                case State.CLICKED:
                    return "Clicked";
            }
        }

        /**
         * Prints state as its raw number rather than through stateToString, and leaves out adId
         * and nativeObj.
         */
        @Override
        public String toString() {
            return "AdsInfo{" +
                    "mixCore=" + mixCore +
                    ", type=" + typeToString() +
                    ", state=" + state +
                    ", name='" + name + '\'' +
                    ", error=" + error +
                    '}';
        }

    }

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.CONSTRUCTOR, ElementType.PARAMETER})
    @interface State {
        // FAILED is -1, so 0 means SHOW and is not an unset value.
        int FAILED = -1, SHOW = 0, LOADED = 1, CLOSE = 2, REWARDED = 3, CLICKED = 4;
    }

    void onAdsListener(AdsInfo adsInfo);
}
