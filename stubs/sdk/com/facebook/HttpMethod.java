// Stand-in for the Facebook SDK 3 enum com.facebook.HttpMethod: no network.
package com.facebook;

/**
 * Facebook's enum also has DELETE, which is missing here.
 */
public enum HttpMethod {
	GET,
	POST
}
