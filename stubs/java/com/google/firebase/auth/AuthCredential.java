// Stand-in for Firebase Auth (the cloud service can't be reached here).
package com.google.firebase.auth;

public class AuthCredential {
}
