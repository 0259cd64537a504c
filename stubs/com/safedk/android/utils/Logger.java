// Stand-in for SafeDK's com.safedk.android.utils.Logger (the SafeDK SDK is not served here):
// writes each debug line it is given to standard output.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        System.out.println("SafeDK Logger.d " + message);
    }
}
