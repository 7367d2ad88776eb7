package com.ipaynow.wechatpay.plugin.manager.route.dto;

/** Stand-in for the ipaynow WeChat plugin jar (billing, not available here). */
public class ResponseParams {

	public String respCode;
	public String errorCode;
	public String respMsg;

}
