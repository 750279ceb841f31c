/*
 * Serves as both the stored preference key and the request parameter name.
 */
package com.sytadex.noc.utils;

public class SharedPreferencesConsts {

	public static final String SESSION_TOKEN = "session_token";
	

}
