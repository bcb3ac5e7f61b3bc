// Stand-in for Firebase Auth (the cloud service can't be reached here): email accounts kept in the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, FirebaseUser> users = new HashMap<>();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Only memory holds the signed-in user in this stub, so it is null after a restart, unlike
     * Firebase, which keeps the user signed in.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any email string is accepted in this stub, and failures are plain Exceptions, unlike
     * Firebase, which rejects a badly formed email and fails with FirebaseAuthException
     * subclasses.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failed("The password must be at least 6 characters.");
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString(), email));
        return signedIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return failed("There is no account for this email.");
        }
        if (!passwords.get(email).equals(password)) {
            return failed("The password is invalid.");
        }
        return signedIn(users.get(email));
    }

    /** There is no Google account here, so a Google credential signs in nobody. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return failed("No Google account is available on this device.");
    }

    /** No mail is sent; succeeds for a known email. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email)) {
            return new Task<Void>(null, new Exception("There is no account for this email."));
        }
        return new Task<Void>(null, null);
    }

    public synchronized void signOut() {
        currentUser = null;
        tellListeners();
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        tellListeners();
        return new Task<AuthResult>(new AuthResult() { }, null);
    }

    private static Task<AuthResult> failed(String message) {
        return new Task<AuthResult>(null, new Exception(message));
    }

    private void tellListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            tell(listener);
        }
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
