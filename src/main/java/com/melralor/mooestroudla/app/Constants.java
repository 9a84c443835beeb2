/*
 * Holds the shared string keys, default settings and endpoint addresses as static fields of a
 * single class with no methods. Most fields are compile-time string constants. CONTEXT and API are
 * instead computed once, when the class initializes. CONTEXT is the context that other code, such
 * as the announcement model, uses to open its private files.
 */
package com.melralor.mooestroudla.app;

import android.content.Context;
import android.os.Build;

/**
 * Constants
 */
public class Constants {

    /**
     * This is read when Constants is first loaded, so MelralorApp must already hold its context at
     * that point. Otherwise CONTEXT stays null for the life of the process.
     */
    public static final Context CONTEXT = MelralorApp.getAppContext();
    /**
     * A static final field with a literal String value is a compile-time constant that the Java
     * compiler copies into each class that reads it, so changing one means rebuilding those
     * classes too; CONTEXT and API are not copied this way because they are computed at run time.
     */
    public static final String FAILED = "failed";
    public static final String SUCCESS = "success";
    public static final String NOK = "NOK";
    public static final String OK = "OK";
    /**
     * These keys carry a package-style prefix, while most keys below are bare words such as "key"
     * or "type".
     */
    public static final String KEY_CONTENT = "com.melralor.udla.content";
    public static final String KEY_NOTIFICATION = "com.melralor.udla.notification";
    public static final String KEY_SHOW_ALERT = "com.melralor.udla.showAlert";
    public static final String KEY_KEY = "key";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COURSE = "course";
    public static final String KEY_TABS = "tabs";
    public static final String KEY_NO_KEY = "noKey";
    public static final String SOURCE_EVENT = "SOURCE";
    public static final String SOURCE_MOODLE = "MOODLE";
    public static final String SOURCE_MOOCOM = "MOOCOM";
    public static final String SOURCE_BOTH = "BOTH";
    public static final String MORE_DATA = "moreData";
    public static final String PUBLIC_ROLE = "public";
    public static final String MESSAGE = "message";
    public static final String ALL = "all";
    public static final String NO_MOODLE = "NOMOODLE";
    public static final String STATUS_ERR = "ERR";
    public static final String FIRST_TIME = "firstTime";
    public static final String LOGIN = "login";
    public static final String DAILY_LOGIN = "dailyLogin";
    public static final String BACKGROUND_POSITION = "backgroundPosition";
    public static final String URL_CLIENT = "http://university.example/";
    public static final String EMPTY_NEWS_URL = "https://news.university.example/";
    public static final String NO_URL_CLIENT = "emptyUrl";
    public static final String ANDROID = "android";
    public static final String URL_NEWS = "urlNews";
    public static final String URL_PRIVACY = "urlPrivacy";
    public static final String URL_GRADES = "urlGrades";
    public static final String URL_CALENDAR = "urlCalendar";
    public static final String URL_CONTACT_US = "urlContactUs";
    public static final String URL_UDLA = "urlUdla";
    public static final String URLS_RESPONSE = "urlResponse";
    public static final String KEY_LOAD_DASHBOARD = "loadDashboard";
    public static final String KEY_DASH_STUDENT = "dashStudent";
    public static final String KEY_DASH_PROFESSOR = "dashProfessor";
    /**
     * These fields hold setting names, not values; the numeric fallbacks with matching names are
     * the DEFAULT fields further down.
     */
    public static final String TIME_TO_SYNC_DEVICE_CONFIG = "timeToSyncDeviceConfig";
    public static final String IS_MULTIPROFILE = "isMultiprofile";
    public static final String DATE_SYNC_NOTIFICATIONS = "dateSyncNotifications";
    public static final String DATE_BACKGROUND = "dateBackground";
    public static final String SECONDS_TO_REFRESH_LIST = "secondsToRefreshList";
    public static final String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";
    public static final String SECONDS_TO_SYNC_DEVICE_CONFIG = "secondsToSyncDeviceConfig";
    public static final String SECONDS_TO_CHECK_DAILY_LOGIN = "secondsToCheckDailyLogin";
    public static final String SECONDS_TO_SYNC_NOTIFICATIONS = "secondsToSyncNotifications";
    public static final String NUM_MAX_LIST = "numMaxList";
    //Default Settings
    public static final String SETTINGS_LANG = "es";
    /**
     * Unlike the Long defaults below, the default list size is kept as the text "20", so any
     * numeric use has to parse it first.
     */
    public static final String SETTINGS_NUM_MAX = "20";
    /**
     * Going by the one-day note on 86400000, these values are on a millisecond scale despite the
     * SECONDS names: 1800000 is 30 minutes, 28800000 is 8 hours and 800000 is about 13.3 minutes.
     * None of them is final, so any code can reassign them at run time, and every later reader
     * sees the new value.
     */
    public static Long DEFAULT_SECONDS_TO_REFRESH_LIST = 1800000L;
    public static Long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = 28800000L;
    public static Long DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS = 1800000L;
    public static Long DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG = 800000L;
    public static Long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = 86400000L; // 1 day
    public static final String USER_NAME = "userName";
    public static final String USER_FULL_NAME = "userFullName";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USER_TOKEN = "userToken";
    public static final String USER_ID = "userId";
    public static final String USER_NC = "userNC";
    public static final String ROLE_ID = "roleId";
    public static final String CRYPTED_USER_ID = "cryptedUserId";
    // Personalization
    public static final String SOURCE = "source";
    public static final String LANG = "lang";
    public static final String NUM_MAX = "numMax";
    public static final String MODEL = "model";
    public static final String NAME = "name";
    public static final String PROFILE = "profile";
    public static final String ROLE = "role";
    public static final String PLATFORM = "platform";
    public static final String OS_VERSION = "os_version";
    public static final String VERSION = "version";
    public static final String STATUS = "status";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String FORCE_UPDATE_APP = "forceUpdateApp";
    public static final String DEVICE_CONFIG_CLIENT = "deviceConfigClientV2";
    public static final String PROJECT = "project";
    public static final String PROJECT_NAME = "YOUR_PROJECT_NAME";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Read once at class initialization, this is the SDK level of the device the app is running
     * on, not a value fixed at build time.
     */
    public static final int API = Build.VERSION.SDK_INT;
    public static final String PROPERTY_REG_ID = "registerId";
    public static final String DEVICE_ID = "device_id";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Unlike URL_CLIENT, this address has no trailing slash, so joining a path to it needs one
     * added.
     */
    public static final String SERVER = "https://api.university.example";
    public static final String DEVICEID = "deviceId";
}
