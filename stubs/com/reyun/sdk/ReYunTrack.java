package com.reyun.sdk;

import android.util.Log;

/** Stand-in for the ReYun analytics jar (not available here): logs the event. */
public class ReYunTrack {

	public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		Log.i("ReYunTrack", "paymentStart " + transactionId + " " + paymentType + " " + currencyAmount + " " + currencyType);
	}

}
