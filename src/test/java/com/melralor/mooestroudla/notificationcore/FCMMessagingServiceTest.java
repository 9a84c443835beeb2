/*
 * Feeds messages straight into the push-message service, which Robolectric builds outside any
 * activity, and checks the results against the mashup test server. One test checks that an
 * incoming message becomes a status-bar notification only once the device is marked registered.
 * The other checks that a new token is stored, recorded as a device and then linked to the
 * logged-in user. Both read shared preferences, the shadow notification manager and the server
 * seeds after settle() lets the asynchronous calls answer.
 */
package com.melralor.mooestroudla.notificationcore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.melralor.mooestroudla.app.SplashScreen;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FCMMessagingServiceTest extends MashupServerTest {

    /**
     * Each call builds and creates a fresh service, so nothing carries over between messages
     * except what preferences and the notification manager hold.
     */
    private FCMMessagingService service() {
        return Robolectric.buildService(FCMMessagingService.class).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheSplash() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Anuncio");
        data.put("body", "La clase de mañana se suspende.");

        // Only a registered device shows pushes.
        service().onMessageReceived(new RemoteMessage(data));
        // No one is logged in and the registration flag is unset, so the message is dropped and
        // the count stays at zero.
        assertEquals(0, shadowOf(notifications()).size());

        loggedInAs("ana.rojas");
        // Setting the registration flag by hand makes the next message count as one sent to a
        // registered device, without running the token calls.
        prefs().edit().putBoolean(NotificationCoreConstants.IS_REGISTER, true).commit();
        service().onMessageReceived(new RemoteMessage(data));
        // settle() lets the category sync that the message starts reach the server and write its
        // timestamp before the checks below.
        settle();
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Anuncio", shadowOf(notification).getContentTitle().toString());
        assertEquals("La clase de mañana se suspende.", shadowOf(notification).getContentText().toString());
        // The pending intent keeps the intent it wraps, and that intent's component names the
        // activity a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // Logged in, the push also syncs the notification categories.
        assertTrue(prefs().getLong("dateSyncNotifications", 0) > 0);

        service().onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap()));
        // A count of two shows that the empty-payload message was posted as a notification of its
        // own instead of replacing the first one.
        assertEquals(2, shadowOf(notifications()).size());
        // Without a title or body the push shows the app's name and a generic text.
        String shown = "";
        // Joining every title and body lets the check pass in whichever order the manager returns
        // the two notifications, and the joined string is also the failure message.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            shown += shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText() + ";";
        }
        assertTrue(shown, shown.contains(context().getString(com.melralor.mooestroudla.R.string.app_name) + ": "
                + context().getString(com.melralor.mooestroudla.R.string.notification_push_without_msg) + ";"));
    }

    @Test
    public void aNewTokenRegistersTheDeviceAndThenTheUser() throws Exception {
        loggedInAs("pedro.soto");
        service().onNewToken("token-fcm-1");
        settle();

        // The token is followed through three places: preferences under registerId, the core
        // seed's device list and one entry in the user's pushDevices on the server, and then the
        // registration flag.
        assertEquals("token-fcm-1", prefs().getString("registerId", null));
        assertTrue(server.seed("core").getJSONArray("devices").toString().contains("token-fcm-1"));
        assertEquals(1, server.user("psoto").getJSONArray("pushDevices").length());
        assertTrue(prefs().getBoolean(NotificationCoreConstants.IS_REGISTER, false));
    }
}
