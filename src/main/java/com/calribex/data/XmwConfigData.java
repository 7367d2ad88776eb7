/*
 * Singleton of shared platform settings; the default sale of 1 makes PayInfo.getPrice return the
 * amount unchanged.
 */
package com.calribex.data;

/**
 * 平台配置：平台币名称、折扣与支付开关
 */
public class XmwConfigData {

	private static XmwConfigData instance;

	public String coinname = "熊猫币";
	/** 折扣，1 为不打折 */
	public double sale = 1;
	public boolean isSale = false;
	public String deny_xmbpay = "0";
	public boolean isOld = false;

	public static synchronized XmwConfigData getInstance() {
		if (instance == null) {
			instance = new XmwConfigData();
		}
		return instance;
	}

}
