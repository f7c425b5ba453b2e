/*
 * Plain holder of one category's fields; id is an Integer and may be null, while itemCount starts
 * at 0.
 */
package com.telredex.packet.pts;

public class CategoryItem {
	public Integer id;
	public String name;
	public String categoryType;
	public String thumbUrl;
	public int itemCount;
}
