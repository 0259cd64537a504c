// Stand-in for Umeng's cconfig listener (Umeng remote config SDK, not served here).
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
