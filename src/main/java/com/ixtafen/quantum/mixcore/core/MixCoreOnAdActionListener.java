/*
 * Listener for ad events. Its Result adds an optional message and throwable to the shared base
 * result of code, native result and ads name.
 */
package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Description: 广告事件监听器。
 */
@FunctionalInterface
public interface MixCoreOnAdActionListener {

    void onAdAction(@NonNull Result result);

    class Result extends MixCoreAdsBaseResult {

        /*package*/ final String message;

        /*package*/ final Throwable throwable;

        /**
         * The code goes to the base class unchanged. Message and throwable may both be null, and
         * toString then prints them as "null".
         */
        public Result(int code, @Nullable String message, @Nullable Throwable throwable, @NonNull String adsName, @Nullable Object nativeResult) {
            super(code, nativeResult, adsName);
            this.message = message;
            this.throwable = throwable;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        @Nullable
        public Throwable getThrowable() {
            return throwable;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "message='" + message + '\'' +
                    ", throwable=" + throwable +
                    ", code=" + code +
                    ", nativeResult=" + nativeResult +
                    ", adsName='" + adsName + '\'' +
                    '}';
        }
    }

}
