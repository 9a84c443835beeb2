/*
 * Holds one public string constant shared by settings code.
 */
package com.melralor.mooestroudla.settings;

public class SettingsConstants {

    public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";

}
