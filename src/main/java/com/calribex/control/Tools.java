/*
 * Holds small static helpers: a one-second click debounce, a device id lookup that returns an
 * empty string on any exception, and lowercase MD5 hex.
 */
package com.calribex.control;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	private static long lastClickTime;

	/**
	 * 两次点击间隔小于 1 秒时为快速点击
	 */
	public static synchronized boolean isFastClick() {
		long time = SystemClock.uptimeMillis();
		// Example: calls at 5000, 5600 and 6100 ms give false, true and false, because a rejected
		// click does not move lastClickTime.
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String getimei(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String EncodeMD5Hex(String s) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		// %02x prints each byte unsigned, so the result is always 32 lowercase hex digits.
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

}
