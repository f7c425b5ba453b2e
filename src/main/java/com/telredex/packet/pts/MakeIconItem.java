/*
 * Holds one icon entry's public fields: category id, icon URL, idx, resolved app info, app name,
 * makeApps and position.
 */
package com.telredex.packet.pts;

import android.content.pm.ResolveInfo;

public class MakeIconItem {
	public Integer categoryId;
        
	public String IconUrl;
	public String idx;
	
	public ResolveInfo resolveInfo;
	public String appName;
	
	public boolean makeApps;
	public String position;
}
