package com.ipaynow.wechatpay.plugin.utils;

/**
 * Stand-in for the ipaynow WeChat plugin jar (billing, not available here): joins the fields that
 * are set as key=value&...
 */
public class PreSignMessageUtil {

	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderStartTime;
	public String mhtReserved;
	public String notifyUrl;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtCharset;
	public String payChannelType;
	public String consumerId;
	public String consumerName;

	public String generatePreSignMessage() {
		String[][] fields = { { "appId", appId }, { "consumerId", consumerId }, { "consumerName", consumerName }, { "mhtCharset", mhtCharset }, { "mhtCurrencyType", mhtCurrencyType }, { "mhtOrderAmt", mhtOrderAmt }, { "mhtOrderDetail", mhtOrderDetail }, { "mhtOrderName", mhtOrderName }, { "mhtOrderNo", mhtOrderNo }, { "mhtOrderStartTime", mhtOrderStartTime }, { "mhtOrderType", mhtOrderType }, { "mhtReserved", mhtReserved }, { "notifyUrl", notifyUrl }, { "payChannelType", payChannelType } };
		StringBuilder message = new StringBuilder();
		for (String[] field : fields) {
			if (field[1] != null) {
				message.append(message.length() > 0 ? "&" : "").append(field[0]).append('=').append(field[1]);
			}
		}
		return message.toString();
	}

}
