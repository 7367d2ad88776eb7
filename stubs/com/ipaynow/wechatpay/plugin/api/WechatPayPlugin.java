package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the ipaynow WeChat plugin jar (billing, not available here): pay answers "02"
 * (cancelled), unless a test's own call to setPaid(true) makes it answer "00".
 */
public class WechatPayPlugin {

	private static WechatPayPlugin instance = new WechatPayPlugin();
	private static boolean paid;
	private ReceivePayResult receiver;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static WechatPayPlugin getInstance() {
		return instance;
	}

	public WechatPayPlugin init(Activity activity) {
		return this;
	}

	public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String preSignStr) {
		ResponseParams resp = new ResponseParams();
		resp.respCode = paid ? "00" : "02";
		resp.errorCode = "";
		resp.respMsg = paid ? "" : "用户取消";
		receiver.onIpaynowTransResult(resp);
	}

}
