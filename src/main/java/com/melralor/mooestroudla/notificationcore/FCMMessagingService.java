package com.melralor.mooestroudla.notificationcore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.app.SplashScreen;
import com.melralor.mooestroudla.utils.Action;

import java.util.Random;

public class FCMMessagingService extends FirebaseMessagingService {

    private final String TAG = FCMMessagingService.class.getSimpleName();
    private static Context context = MelralorApp.getAppContext();
    private String title;
    private String message;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("tokenFCM", s);
        sendRegistrationIdZubron(s);
        storeRegistrationId(context, s);
    }

    private static void sendRegistrationIdZubron(String regId) {
        new NotificationCoreTask(context).executeTask(Action.REGISTER_DEVICE, regId, null);
    }

    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("registerId", regId);
        editor.putBoolean("isRegister", true);

        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
        boolean isRegisterSender = prefs.getBoolean(NotificationCoreConstants.IS_REGISTER, false);
        boolean isLogin = prefs.getBoolean("login", false);

        if (isRegisterSender) {
            title = getString(R.string.app_name);
            message = getString(R.string.notification_push_without_msg);

            if (remoteMessage.getData().containsKey("body")) {
                message = remoteMessage.getData().get("body");
            }
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }

            if(isLogin){
                sendNotification();
                NotificationCore.syncNotifications();
            }else{
                sendNotification();
            }
        }
    }

    public void sendNotification() {

        createNotificationChannel();

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name));

        int icon = getNotificationIcon(notificationBuilder);
        notificationBuilder
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setPriority(Notification.PRIORITY_DEFAULT);
        try {

            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            Random rand = new Random();
            int notification_id = rand.nextInt(8999) + 1000;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(notification_id, notification);
        } catch (Exception e) {
            Log.e(TAG, "Cannot start activity, " + e.getMessage());
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(0x008000);
            return R.drawable.ic_stat_gcm_white;
        }
        return R.drawable.ic_stat_gcm;
    }
}
