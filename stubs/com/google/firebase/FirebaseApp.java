// Stand-in for Firebase's FirebaseApp (Google Firebase SDK, not served here): keeps the default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        System.out.println("FirebaseApp initializeApp " + context.getPackageName());
        return defaultApp;
    }
}
