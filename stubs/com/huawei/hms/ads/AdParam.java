// Stand-in for Huawei Ads' AdParam: the request of a load. Loads answer on the main looper: an ad,
// or error 1 (invalid request) when the ad id is empty, the only case this stand-in cannot fill.
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class AdParam {

    /** Answers a load of {@code adId} on the main looper with 0 (filled) or an error code. */
    public void answer(String adId, IntConsumer done) {
        new Handler(Looper.getMainLooper()).post(() -> done.accept(adId == null || adId.isEmpty() ? 1 : 0));
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
