package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payeco UnionPay plugin jar (billing, not available here): broadcasts
 * respDesc "交易取消" to the caller's "Broadcast" action, unless a test's own call to
 * setPaid(true) makes it broadcast "交易成功".
 */
public class PayecoPluginLoadingActivity extends Activity {

	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject rsp = new JSONObject();
		try {
			rsp.put("MerchOrderId", new JSONObject(getIntent().getStringExtra("upPay.Req")).optString("MerchOrderId"));
			rsp.put("respCode", paid ? "0000" : "W101");
			rsp.put("respDesc", paid ? "交易成功" : "交易取消");
		} catch (JSONException e) {
		}
		Intent intent = new Intent(getIntent().getStringExtra("Broadcast"));
		intent.setPackage(getPackageName());
		intent.putExtra("upPay.Rsp", rsp.toString());
		sendBroadcast(intent);
		finish();
	}

}
