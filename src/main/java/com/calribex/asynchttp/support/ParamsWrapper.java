/*
 * Builds a URL-encoded query in insertion order: put("a", "1 2") then put("b", "x") gives
 * a=1+2&b=x, and an empty wrapper gives an empty string.
 */
package com.calribex.asynchttp.support;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 请求参数，按加入顺序拼成 URL 编码的 key=value&...
 */
public class ParamsWrapper {

	private StringBuilder query = new StringBuilder();

	public void put(String key, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	@Override
	public String toString() {
		return query.toString();
	}

}
