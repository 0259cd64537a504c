// Stand-in for TopOn's banner listener (the callbacks this stand-in makes).
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {
    void onBannerLoaded();

    void onBannerFailed(AdError error);

    void onBannerShow(ATAdInfo info);

    void onBannerClicked(ATAdInfo info);

    void onBannerClose(ATAdInfo info);
}
