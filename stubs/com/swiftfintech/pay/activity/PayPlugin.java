package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.swiftfintech.pay.bean.RequestMsg;

/**
 * Stand-in for the swiftfintech H5 pay jar (billing, not available here): its page returns
 * resultCode "fail", unless a test's own call to setPaid(true) makes it return "success".
 */
public class PayPlugin extends Activity {

	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, PayPlugin.class);
		intent.putExtra("token_id", msg.tokenId);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("resultCode", paid ? "success" : "fail"));
		finish();
	}

}
