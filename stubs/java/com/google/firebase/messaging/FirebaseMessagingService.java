/*
 * Stand-in for Firebase Messaging's service (the registry serves Firebase only in AndroidX-based
 * versions): a Service whose new-token and message callbacks the push service overrides; nothing
 * here talks to Firebase, so a push reaches the app only through these callbacks.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
