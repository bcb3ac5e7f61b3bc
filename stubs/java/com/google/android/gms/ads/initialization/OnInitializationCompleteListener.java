// Stand-in for Google Mobile Ads (not served here; no ad network is reached).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
