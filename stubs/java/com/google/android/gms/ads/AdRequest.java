// Stand-in for Google Mobile Ads (not served here; no ad network is reached).
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every load reports here: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
