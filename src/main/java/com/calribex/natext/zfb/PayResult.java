/*
 * Splits the raw string on ';' and keeps the text between "resultStatus={" and the last '}'. For
 * example, "resultStatus={42};memo={}" gives "42", and without that part the status stays null.
 */
package com.calribex.natext.zfb;

/**
 * 支付宝结果串 resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = param.substring("resultStatus={".length(), param.lastIndexOf('}'));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

}
