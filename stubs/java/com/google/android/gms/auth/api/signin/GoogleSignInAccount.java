// Stand-in for Google Sign-In of Google Play services (not served here; no Google account on this machine, so none is made).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }

    public String getIdToken() {
        return null;
    }
}
