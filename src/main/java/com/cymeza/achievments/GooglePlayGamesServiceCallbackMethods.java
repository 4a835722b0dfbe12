/*
 * Method names on the Unity receiver object that GooglePlayGamesService calls via
 * UnitySendMessage; each must match exactly.
 */
package com.cymeza.achievments;

public final class GooglePlayGamesServiceCallbackMethods {
	
	public static final String LOGIN_SUCCESS = "OnLoginSuccess";
	public static final String LOGIN_FAILED = "OnLoginFailed";
	public static final String LOGOUT = "OnLogout";
	public static final String CONFIRM_PERMISSIONS = "OnConfirmPermissions";
}
