/*
 * Mashup name used to request the social list.
 */
package com.melralor.mooestroudla.social;

public class SocialConstants {
    public static final String SOCIAL_SIMPLE_MINI_DASH_CLIENT = "socialSimpleMiniDashClient";
}
