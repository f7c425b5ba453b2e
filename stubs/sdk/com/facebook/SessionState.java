// Stand-in for the Facebook SDK 3 enum com.facebook.SessionState (no network): the states the app and the stand-in Session use.
package com.facebook;

/**
 * Facebook's enum also has OPENING, plus isOpened and isClosed methods, all missing here.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
