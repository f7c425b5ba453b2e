/*
 * Plain holder of a theme upload: title, category, raw image bytes and a size.
 */
package com.telredex.packet.pts;

public class UploadThemeItem {
	public String title;
	public Integer categoryId;
	public byte[] imageData;
	public int fileSize;
}
