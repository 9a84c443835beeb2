/*
 * Stand-in for Firebase Analytics, which the registry serves only in AndroidX-based versions that
 * this support-library app cannot take: the members the app calls, keeping what it is sent in
 * memory (the last screen, the user properties and the logged events) instead of sending it.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String currentScreen;
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        // Keeps only the name; the SDK also records params.
        events.add(name);
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
