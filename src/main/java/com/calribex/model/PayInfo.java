/*
 * Order record that the game fills in. amount is a public field holding a yuan string, and the two
 * helpers derive the charged price and the coin count.
 */
package com.calribex.model;

/**
 * 游戏下单信息，amount 单位为元
 */
public class PayInfo {

	public String amount;
	public String payment;
	private String timestamp;
	private String sign;
	private String purchase_serial;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPurchase_serial() {
		return purchase_serial;
	}

	public void setPurchase_serial(String purchase_serial) {
		this.purchase_serial = purchase_serial;
	}

	/**
	 * 折后价：sale 小于 1 为实付比例，1 及以上不打折
	 */
	public double getPrice(double amount, double sale) {
		// Example: amount 10 with sale 0.5 gives 5.0, while sale 1 or 1.2 leaves 10.
		return sale < 1 ? amount * sale : amount;
	}

	/**
	 * 平台币价格，1 元 10 枚
	 */
	public int getxmwAmount() {
		// amount must be a whole-number string: "6" gives 60, while "6.5" or null makes parseInt
		// throw.
		return Integer.parseInt(amount) * 10;
	}

}
