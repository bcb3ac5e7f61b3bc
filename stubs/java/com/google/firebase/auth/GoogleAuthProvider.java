// Stand-in for Firebase Auth (the cloud service can't be reached here): Google credentials, which sign in nobody here.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
