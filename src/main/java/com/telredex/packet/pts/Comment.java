/*
 * Holds a single package-private idx string and nothing else.
 */
package com.telredex.packet.pts;

public class Comment {
	String idx;
}
