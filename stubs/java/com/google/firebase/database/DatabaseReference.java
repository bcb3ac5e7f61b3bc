// Stand-in for Firebase Realtime Database (the cloud service can't be reached here): a node of a static map keyed by full path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static final Map<String, Object> values = new HashMap<>();
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path + "/" + key);
    }

    /** Stores the value and tells every listener of this node, on the main thread. */
    public void setValue(Object value) {
        List<ValueEventListener> toTell;
        synchronized (values) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            toTell = listeners.containsKey(path) ? new ArrayList<>(listeners.get(path)) : new ArrayList<ValueEventListener>();
        }
        for (ValueEventListener listener : toTell) {
            deliver(path, listener, value);
        }
    }

    /** Delivers the current value at once (posted), then every later change. */
    public void addValueEventListener(ValueEventListener listener) {
        Object value;
        synchronized (values) {
            if (!listeners.containsKey(path)) {
                listeners.put(path, new ArrayList<ValueEventListener>());
            }
            listeners.get(path).add(listener);
            value = values.get(path);
        }
        deliver(path, listener, value);
    }

    /** Stops the listener's deliveries, those already posted included. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (values) {
            if (listeners.containsKey(path)) {
                listeners.get(path).remove(listener);
            }
        }
    }

    private static void deliver(final String path, final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (values) {
                    if (!listeners.get(path).contains(listener)) {
                        return;
                    }
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
