/*
 * Names the JSON keys that LoginTask reads from responses and the two service method names that
 * the login screen and LoginTask send.
 */
package com.melralor.mooestroudla.publicinfo;

public class LoginConstants {


	
	public static final String LOGIN_RESPONSE = "loginResponse";
	
	public static final String HELP_RESPONSE = "helpResponse";
	
	public static final String INFORMATION = "information";
	
	public static final String CAREER_DISPLAY = "careerDisplay";
	
	public static final String ROLE_DISPLAY = "roleDisplay";
	
	public static final String AUTH_LOGIN_CLIENT = "authLoginClientV2";
	
	public static final String AUTH_LOGIN_HELP = "authLoginHelpV2";
}
