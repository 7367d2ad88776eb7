package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

/** Stand-in for the ipaynow WeChat plugin jar (billing, not available here). */
public interface ReceivePayResult {

	void onIpaynowTransResult(ResponseParams resp);

}
