// Stand-in for SafeDK's com.safedk.android.internal.DexBridge (the SafeDK SDK is not served here):
// reports the application class whose onCreate is about to run.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
        System.out.println("SafeDK DexBridge appClassOnCreateBefore " + application.getClass().getName());
    }
}
