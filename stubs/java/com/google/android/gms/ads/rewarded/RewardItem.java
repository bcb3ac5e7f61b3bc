// Stand-in for Google Mobile Ads (not served here; no ad network is reached): a reward, never given here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
