// Stand-in for Firebase Auth (the cloud service can't be reached here): the result of a sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
