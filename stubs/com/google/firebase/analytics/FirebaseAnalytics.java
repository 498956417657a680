/*
 * Stand-in for Firebase Analytics, which is not rebuilt here: events are kept in memory and logged,
 * and sent nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
        Log.d("FirebaseAnalytics", name + " " + params);
    }

    /** The events logged so far, oldest first. */
    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
