// Stand-in for Huawei Ads' Reward: what a rewarded ad grants.
package com.huawei.hms.ads.reward;

public class Reward {
}
