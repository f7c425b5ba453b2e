// Stand-in for the Facebook SDK 3 class com.facebook.Response: no network, so every response is one without error.
package com.facebook;

/**
 * There is no getError or getGraphObject here, unlike Facebook's Response.
 */
public class Response {
	Response() {
	}
}
