package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the DataEye tracking jar (not available here): the device's Android id. */
public class DCTrackingAgent {

	public static String getUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
