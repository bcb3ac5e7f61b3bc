// Stand-in for Google Mobile Ads (not served here; no ad network is reached).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus: no ad network reachable";
    }
}
