// Stand-in for the Facebook SDK 3 interface com.facebook.model.GraphUser (no network): the stand-in account's id and name.
package com.facebook.model;

/**
 * Facebook's GraphUser extends GraphObject and has more getters.
 */
public interface GraphUser {
	String getId();

	String getName();
}
