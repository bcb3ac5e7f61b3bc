// Stand-in for Firebase Realtime Database (the cloud service can't be reached here); the in-process store never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
