/*
 * Holds the mashup name string for fetching the private client profile.
 */
package com.melralor.mooestroudla.profile;

public class ProfileConstants {

	public final static String PROFILE_GET_PRIVATE_PROFILE_CLIENT = "profileGetPrivateProfileClientV2";

}
