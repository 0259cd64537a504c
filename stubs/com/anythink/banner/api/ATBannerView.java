// Stand-in for TopOn's banner view: a load fills it on the main looper and, while it sits in a
// parent, shows it.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 160, 0));
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty placement id fills on the main looper with no network request; TopOn fetches
     * ads from its servers.
     */
    public void loadAd() {
        System.out.println("TopOn ATBannerView loadAd " + placementId);
        AdError.answerLoad(placementId, error -> {
            if (listener == null) return;
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            listener.onBannerLoaded();
            if (getParent() != null) listener.onBannerShow(new ATAdInfo(placementId));
        });
    }

    public void destroy() {
        System.out.println("TopOn ATBannerView destroy " + placementId);
        listener = null;
    }
}
