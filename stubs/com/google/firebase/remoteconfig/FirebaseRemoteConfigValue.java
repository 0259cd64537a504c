// Stand-in for Firebase Remote Config's value (Google Firebase SDK, not served here).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    /** FirebaseRemoteConfig.VALUE_SOURCE_STATIC or VALUE_SOURCE_REMOTE. */
    int getSource();
}
