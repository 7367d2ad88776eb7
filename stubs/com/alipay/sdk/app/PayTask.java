package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's SDK jar (billing, not available here): answers that the user cancelled,
 * unless a test's own call to setPaid(true) makes it answer paid.
 */
public class PayTask {

	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}

}
