// Stand-in for Huawei Ads' BannerView: a load fills it on the main looper and, while it sits in a
// parent, opens it.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize size;
    private AdListener listener = new AdListener();

    public BannerView(Context context) {
        super(context);
        // A plain colored frame takes the place of the ad creative, which Huawei's banner would
        // draw.
        setBackgroundColor(Color.rgb(200, 0, 30));
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        System.out.println("Huawei BannerView loadAd " + adId + " " + size);
        param.answer(adId, code -> {
            if (code != 0) {
                listener.onAdFailed(code);
                return;
            }
            listener.onAdLoaded();
            if (getParent() != null) listener.onAdOpened();
        });
    }

    public void destroy() {
        System.out.println("Huawei BannerView destroy " + adId);
        listener = new AdListener();
    }
}
