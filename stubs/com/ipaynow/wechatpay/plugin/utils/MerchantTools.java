package com.ipaynow.wechatpay.plugin.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Stand-in for the ipaynow WeChat plugin jar (billing, not available here). */
public class MerchantTools {

	public static String urlEncode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

}
