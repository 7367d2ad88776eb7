package com.swiftfintech.pay;

/** Stand-in for the swiftfintech H5 pay jar (billing, not available here). */
public class MainApplication {

	public static final String PAY_WX_WAP = "pay.weixin.wappay";

}
