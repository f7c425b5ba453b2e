/*
 * One helper that reads the ANDROID_ID value from Settings.Secure through the context's content
 * resolver.
 */
package com.telredex.packet.pts;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
	/** The id the host gives this device. */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
