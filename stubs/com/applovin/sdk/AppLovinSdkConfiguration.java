// Stand-in for AppLovin's AppLovinSdkConfiguration (AppLovin MAX, not served here): what initializeSdk hands back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
