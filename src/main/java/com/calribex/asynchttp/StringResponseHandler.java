package com.calribex.asynchttp;

import java.net.URL;

/**
 * 请求回调，在请求线程上执行：code 为 HTTP 状态码，超时为 1001，连接失败为 1002
 */
public abstract class StringResponseHandler {

	protected abstract void onResponse(String response, URL url, int code);

}
