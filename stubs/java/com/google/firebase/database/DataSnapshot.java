// Stand-in for Firebase Realtime Database (the cloud service can't be reached here): the value of a node when it was read.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Null when nothing is stored; numbers convert to Integer, anything to String. */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Integer.class && value instanceof Number) {
            return type.cast(((Number) value).intValue());
        }
        if (type == String.class) {
            return type.cast(String.valueOf(value));
        }
        return type.cast(value);
    }
}
