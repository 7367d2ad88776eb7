package com.swiftfintech.pay.bean;

/** Stand-in for the swiftfintech H5 pay jar (billing, not available here). */
public class RequestMsg {

	public double money;
	public String tokenId;
	public String outTradeNo;
	public String tradeType;

	public void setMoney(double money) {
		this.money = money;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

}
