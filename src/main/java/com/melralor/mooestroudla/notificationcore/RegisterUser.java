package com.melralor.mooestroudla.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

public class RegisterUser {

    private static Context context;
    private static String regid;
    private final static String TAG = RegisterUser.class.getSimpleName();

    public static void registerForPushNotification(Context _c) {
        context = _c;

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        boolean isRegisterSender = prefs.getBoolean(NotificationCoreConstants.IS_REGISTER, false);

        if (!isRegisterSender) {
            if (checkPlayServices() == false) {
                Toast.makeText(context, context.getString(R.string.error_google_play), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    private static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);

        String registrationId = prefs.getString("registerId", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    public static void registerUser() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        String uuid = MelralorApp.getUUID(context);
        String osVersion = System.getProperty("os.version");
        String model = Build.MODEL;

        params.put("deviceId", uuid);
        params.put("os_version", osVersion);
        params.put("model", model);
        params.put("role", prefs.getString("roleId", null));
        params.put("username", prefs.getString("userNC", null));
        params.put("project", "clUDLAMooestro");

        NotificationCoreTask task = new NotificationCoreTask(context);
        task.executeTask(Action.REGISTER_USER, NotificationCoreConstants.UTIL_REGISTER_USER, params);
    }

    public static void deregisterUser() {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        NotificationCoreTask task = new NotificationCoreTask(context);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userName", prefs.getString("userNC", null));
        params.put("device_id", MelralorApp.getUUID(context));
        task.executeTask(Action.DEREGISTER_USER, NotificationCoreConstants.UTIL_DEREGISTER_PUSH_TOKEN, params);
    }
}
