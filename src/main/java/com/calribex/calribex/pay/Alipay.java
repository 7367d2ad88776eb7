/*
 * Keeps one instance whose activity and handler are replaced on every getInstance call. ZhiFuBao1
 * builds a quoted order string, runs PayTask on a new thread and posts the raw result as message
 * 1.
 */
package com.calribex.calribex.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.calribex.model.PayInfo;

/**
 * 支付宝支付：在子线程调用 PayTask，结果以消息 1 发给 handler
 */
public class Alipay {

	private static Alipay instance;
	private Activity activity;
	private Handler handler;

	public static synchronized Alipay getInstance(Activity activity, Handler handler) {
		if (instance == null) {
			instance = new Alipay();
		}
		instance.activity = activity;
		instance.handler = handler;
		return instance;
	}

	public void ZhiFuBao1(String amount, String serial, PayInfo payInfo) {
		final String orderInfo = "out_trade_no=\"" + serial + "\"&subject=\"" + payInfo.getPurchase_serial() + "\"&total_fee=\"" + amount + "\"";
		// The activity and handler are captured before the thread starts, so a later getInstance
		// call cannot redirect a payment already under way.
		final Activity payActivity = activity;
		final Handler payHandler = handler;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new PayTask(payActivity).pay(orderInfo, true);
				payHandler.sendMessage(payHandler.obtainMessage(1, result));
			}
		}).start();
	}

}
