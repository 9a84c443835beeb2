/*
 * Response key, server method names and the fragment argument key shared by the home screen's
 * login flows.
 */
package com.melralor.mooestroudla.home;

public class HomeConstants {

    public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
    public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClientV2";
    public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClientV2";
    public static final String CHANGE_PROFILE = "changeProfile";

}
