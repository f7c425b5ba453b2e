/*
 * Serializable holder of a theme's ids, title, package name, image URLs, download count and
 * visibility flag.
 */
package com.telredex.packet.pts;

import java.io.Serializable;

public class ThemeItem implements Serializable {
	public Integer id;
	public Integer categoryId;
	public String title;
	public String pkgName;
	public String thumbUrl;
	public String image1Url;
	public String image2Url;
	public int downloadCount;
	public boolean visible;
}
