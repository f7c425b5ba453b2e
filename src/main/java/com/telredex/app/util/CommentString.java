/*
 * Holds one public, mutable string field that callers set and read directly.
 */
package com.telredex.app.util;

public class CommentString {

	public String inputString; 
	
	public void addString(){
	}
}
