// Stand-in for the mobile ads SDK's reward (ad network not rebuilt): never granted.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
